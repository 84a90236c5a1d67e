/**
 * The name format of client.nameFormat: code 7 allows 20-character names, any other 12
 * (BufferPool.getVarType).
 */
class Category {
	final int code;

	Category(int code) {
		this.code = code * 1971311997;
	}
}
