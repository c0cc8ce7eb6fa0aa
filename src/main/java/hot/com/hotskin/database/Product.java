package hot.com.hotskin.database;

import java.io.Serializable;

/**
 * A care product: one row of product.db. Travels in the Intent extra "product"; the photo travels as
 * the path of a picture file (bitmapUri), never as bytes.
 */
public class Product implements Serializable {
	private int _id;
	private String name = "";
	private String type = "";
	private String price = "";
	private String effect = "";
	private String bitmapUri = null;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getBitmapUri() {
		return bitmapUri;
	}

	public void setBitmapUri(String bitmapUri) {
		this.bitmapUri = bitmapUri;
	}
}
