class ListNode {
}
