// A stand-in for the game's server: the private half of the login RSA key pair made for the
// stand-in; the client is given its public half with --loginkey=<MODULUS in hexadecimal> (public
// exponent 65537, as GraphicsUtil.publicExponent). The same numbers as stubs/login-key.txt. The
// login block is BigInteger(block).modPow(PRIVATE_EXPONENT, MODULUS).
package server;

import java.math.BigInteger;

public final class LoginKey {
	public static final BigInteger MODULUS = new BigInteger(
			"cb5ab9f33b49cfccc10a1d8fe060969c75fae57ba3174fa3a1061f43e7a61e424c368417adb436fbfa877d06bd82feb69309490542da686713c74dc9b16c0342ac7b7bc4f218fecdfb44ca0fef832ad750551ee6b5e0099d4a44290e40f878a827833c585f85957f947d1e568288ab300f0257a4a970b3cd747cfc26e603b167", 16);
	static final BigInteger PRIVATE_EXPONENT = new BigInteger(
			"1892c898af67ee7ff82dd03fb42607dd355691c79c803323fb4fe19453985bdcb817f863621ebe6c39ac88bbb947ec9ec46ae1538cee16a2aa1db1f53706ede7b7d5e4ea0c2328c9a86d5cf2178a6c91a8db64ab178ce73c6e09cbbb9a35c33bdcae35e9b50a05c8d47a0aa6a2ac2215c092708f8ddfd5eaed5311d04ed39f1d", 16);
}
