class BundleLoader {
}
