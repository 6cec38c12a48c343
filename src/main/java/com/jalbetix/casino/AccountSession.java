/*
 * Serializable holder for one logged-in account, filled from SDK results and sent to Unity as
 * JSON.
 */
package com.jalbetix.casino;

import java.io.Serializable;

public class AccountSession  implements Serializable {
    public String AccountId;
    public String AccountName;
    public String AccessToken;
    public String RefreshToken;
    public String NickName;
}
