/*
 * Login reply that carries a result code, the session token, the employee ID, and the user's name
 * and photo, with all but the result as strings.
 */
package com.sollatix.jbxg.bean;

public class LoginBean {

    private int result;
    private String token;
    private String employee_id;
    private String name;
    private String photo;

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
