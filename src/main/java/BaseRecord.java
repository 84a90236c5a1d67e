/**
 * Abstract list node that adds one integer slot field for subclasses to use.
 */
public abstract class BaseRecord extends ListNode {

   int slot;

   BaseRecord() {
   }
}
