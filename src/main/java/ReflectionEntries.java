import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** A reflection check asked for by the server (ReflectionLoader.readReflectionTable), waiting on ReflectionLoader2.pending. */
class ReflectionEntries extends ListNode {
	int count;
	int requestId;
	int[] kinds;
	int[] errorCodes;
	Field[] fields;
	int[] fieldValues;
	Method[] methods;
	byte[][][] methodArguments;
}
