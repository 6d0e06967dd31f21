package com.welmevik.ProductFactory;

/**
 * A branded product: where its server is and what it allows.
 */
public abstract class SoftPhone {
	public abstract void setProductIP(String ip);

	public abstract String productIP();

	public abstract String productDomain();

	public abstract String productName();

	public abstract void setProductInitialized(Boolean complete);

	public abstract boolean isProductInitialized();

	public abstract boolean dataAllowed();
}
