/*
 * Body of the user/update-my-pass call, which sends both passwords exactly as given.
 */
package com.lenovo.smartedu.core.account.model;

import java.io.Serializable;

public class UpdateMyPasswordRequest implements Serializable {
    public String oldPassword;
    public String newPassword;
}
