/*
 * Gson model of the user profile returned at login, with plain getters for most fields. equals and
 * hashCode use the same eleven fields: language, user type, id, email, diabetes type, weight,
 * height, gender, birth date, BMI and emergency number. First name, last name and mobile number do
 * not affect equality.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class LoginRequestResponse {
    @SerializedName("language")
    @Expose
    public String language;
    @SerializedName("userType")
    @Expose
    public String userType;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("email")
    @Expose
    public String email;
   /*
   0---1型
   1---2型
   2---其他
    */
    @SerializedName("diabetesType")
    @Expose
    public Integer diabetesType;
    /**
     * Boxed types stay null when the key is missing from the JSON, whereas a primitive would
     * silently read 0.
     */
    @SerializedName("weight")
    @Expose
    public Double weight;
    @SerializedName("height")
    @Expose
    public Integer height;
    /*
            * 0---女
            1---男
            2---其他
         */
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("birthDate")
    @Expose
    public String birthDate;
    @SerializedName("bmi")
    @Expose
    public Double bmi;
    @SerializedName("firstName")
    @Expose
    public java.lang.String firstName;
    @SerializedName("lastName")
    @Expose
    public java.lang.String lastName;
    @SerializedName("mobileNumber")
    @Expose
    public java.lang.String mobileNumber;
    /**
     * With no SerializedName, Gson maps this field by its own name, emergencyNumber.
     */
    @Expose
    public java.lang.String emergencyNumber;

    public String getLanguage() {
        return language;
    }

    public String getUserType() {
        return userType;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public Integer getDiabetesType() {
        return diabetesType;
    }

    public Double getWeight() {
        return weight;
    }

    public Integer getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public Double getBmi() {
        return bmi;
    }

    @Override
    public int hashCode() {
        // The field list matches equals exactly, which keeps equal objects at equal hash codes; a
        // field added to one list must be added to the other.
        return Objects.hash(language, userType, id, email, diabetesType, weight, height, gender, birthDate, bmi, emergencyNumber);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain LoginRequestResponse.
        if (o == null || getClass() != o.getClass()) return false;
        LoginRequestResponse response = (LoginRequestResponse) o;
        // Objects.equals counts two nulls as equal, so a field absent from both responses still
        // matches.
        return Objects.equals(language, response.language) && Objects.equals(userType, response.userType)
                && Objects.equals(id, response.id) && Objects.equals(email, response.email)
                && Objects.equals(diabetesType, response.diabetesType)
                && Objects.equals(weight, response.weight) && Objects.equals(height, response.height)
                && Objects.equals(gender, response.gender) && Objects.equals(birthDate, response.birthDate)
                && Objects.equals(bmi, response.bmi) && Objects.equals(emergencyNumber, response.emergencyNumber);
    }
}
