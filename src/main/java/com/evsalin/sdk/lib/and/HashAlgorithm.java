package com.evsalin.sdk.lib.and;

/**
 * The digests EvsalinUtil.getHash offers; toString gives the name MessageDigest knows.
 */
public enum HashAlgorithm {

	MD5("MD5"),

	SHA1("SHA-1"),

	SHA256("SHA-256");

	private final String algorithmName;

	HashAlgorithm(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	@Override
	public String toString() {
		return algorithmName;
	}
}
