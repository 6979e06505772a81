package com.veldaro.lockerapp.lockerapp.com.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Keys {

    //Format of the dates stored for last login, parsed back by LoginActivity
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //UID of the single LoginInfo row created with the database
    public static final long LOGIN_INFO_ID = 1;

    //Date shown on a credential row
    public String GetCurrentDate() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
    }

    public String GetCurrentDateString() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }
}
