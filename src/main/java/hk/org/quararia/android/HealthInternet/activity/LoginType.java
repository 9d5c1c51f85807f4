/*
 * Mode strings that LoginRegisterAct compares its loginType extra against.
 */
package hk.org.quararia.android.HealthInternet.activity;

class LoginType {
	static String LOGIN = "login";
	static String REGISTER = "register";
}
