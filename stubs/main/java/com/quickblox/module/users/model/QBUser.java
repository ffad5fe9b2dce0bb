package com.quickblox.module.users.model;

/**
 * Stand-in for the QuickBlox 1.x SDK's user: an int id given by the server, a unique login and a
 * password (sent on sign-up and sign-in, never returned).
 */
public class QBUser {

    private Integer id;
    private String login;
    private String password;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "QBUser " + id + " " + login;
    }
}
