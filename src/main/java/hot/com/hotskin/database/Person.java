/*
 * Holds one member's id and four text fields as a Serializable bean; every string starts non-null,
 * and sex defaults to "0".
 */
package hot.com.hotskin.database;

import java.io.Serializable;

/**
 * A member: one row of person.db. Travels in the Intent extra "person".
 */
public class Person implements Serializable {
	/**
	 * Stays 0 until set; PersonSQLlite stores it in a UNIQUE column, so the caller must pick an
	 * unused one.
	 */
	private int _id;
	private String name = "";
	private String age = "";
	private String sex = "0";	// "0" man, "1" woman
	private String phone = "";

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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
