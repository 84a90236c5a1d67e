class Category {
}
