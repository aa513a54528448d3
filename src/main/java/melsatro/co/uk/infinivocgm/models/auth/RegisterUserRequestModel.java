/*
 * Collects the fields of a sign-up request through setters. The pid, language and address can be
 * set but not read back, while the names, phone, email and password also have getters. A nested
 * Address holds a second address line and a country.
 */
package melsatro.co.uk.infinivocgm.models.auth;

/**
 * The body of a sign-up request.
 */
public class RegisterUserRequestModel {
    private String pid;
    private String firstName;
    private String lastName;
    private String mobileNumber;
    private String email;
    private String language;
    private String password;
    /**
     * Stays null unless setAddress is called; the registration in the sync test sets only email
     * and password.
     */
    private Address address;

    /**
     * Holder with setters only. One instance can be shared by several requests, since setAddress
     * keeps the reference.
     */
    public static class Address {
        private String address2;
        private String country;

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

        public void setCountry(String country) {
            this.country = country;
        }
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
