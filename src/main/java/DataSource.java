/**
 * Declares a counted source with its size, a lookup by index, and an id.
 */
public interface DataSource {

   int count();

   int lookup(int index);

   int getId(int guard);
}
