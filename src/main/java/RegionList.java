class RegionList {
}
