/*
 * Holds the account, password and numeric user type that DataLoader saves after a successful
 * login.
 */
package com.model;

/**
 * 保存的登录参数，用于自动登录
 */
public class LoginParamsItem {

    public String userAccount;
    public String userPassword;
    public int userType;
}
