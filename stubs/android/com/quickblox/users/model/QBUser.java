// Stand-in for the QuickBlox SDK's QBUser.
package com.quickblox.users.model;

import java.io.Serializable;

public class QBUser implements Serializable {

    private Integer m_id;
    private String m_login;
    private String m_password;
    private String m_email;
    private String m_fullName;

    public QBUser(String login, String password) {
        m_login = login;
        m_password = password;
    }

    public Integer getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    public String getLogin() {
        return m_login;
    }

    public String getPassword() {
        return m_password;
    }

    public void setEmail(String email) {
        m_email = email;
    }

    public void setFullName(String fullName) {
        m_fullName = fullName;
    }
}
