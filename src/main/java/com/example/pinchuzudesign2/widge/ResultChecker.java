package com.example.pinchuzudesign2.widge;

import android.util.Base64;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of the pay plugin's answer (the part in result={...}: the signed text,
 * then &sign="..."). The plugin's public key is not configured, so every check fails.
 */
public class ResultChecker {
	/** The check failed (no key, no signature, or a wrong one). */
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	/** The signature is right. */
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
	/**
	 * Nothing was signed (result={} with a status whose digits do not read 9000: the payment did
	 * not go through), so only the status counts. A success always needs a good signature.
	 */
	public static final int RESULT_NOTHING_SIGNED = 0;

	/** The billing host's RSA public key (Base64 X.509); none is made for this app. */
	private static final String PLUGIN_PUBLIC_KEY = "";

	private String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		// The status read as ChongzhiActivity reads it: every digit between resultStatus= and ;memo=.
		int at = content.indexOf("resultStatus=") + "resultStatus=".length();
		int memo = content.indexOf(";memo=");
		String status = memo < at ? "" : content.substring(at, memo).replaceAll("[^0-9]", "");
		if (content.contains("result={}") && !status.matches("0*9000")) {
			return RESULT_NOTHING_SIGNED;
		}
		if (PLUGIN_PUBLIC_KEY.length() == 0) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		try {
			int start = content.indexOf("result={");
			int end = content.lastIndexOf("}");
			if (start < 0 || end < start) {
				return RESULT_CHECK_SIGN_FAILED;
			}
			String result = content.substring(start + "result={".length(), end);
			int signAt = result.indexOf("&sign=\"");
			if (signAt < 0) {
				return RESULT_CHECK_SIGN_FAILED;
			}
			String signed = result.substring(0, signAt);
			int valueStart = signAt + "&sign=\"".length();
			String sign = result.substring(valueStart, result.indexOf("\"", valueStart));
			sign = URLDecoder.decode(sign, "UTF-8");

			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PLUGIN_PUBLIC_KEY, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signed.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(sign, Base64.DEFAULT))
					? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			return RESULT_CHECK_SIGN_FAILED;
		}
	}
}
