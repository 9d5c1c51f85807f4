package hk.org.quararia.android.HealthInternet.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A registered account. Email accounts leave the password empty.
 */
public class User {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false)
	private String email;
	@DatabaseField
	private String password;

	public User() {
	}

	public User(String email, String password) {
		this.email = email;
		this.password = password;
	}
}
