/*
 * Signs out of Google, Facebook and Firebase in turn, each inside its own try so one failure does
 * not stop the rest, then starts the server logout, which is not wrapped.
 */
package com.minovex.business.self.login;

public class LogoutHelper {


    /**
     * 退出全部第三方 + pbn
     */
    public static void logoutAll() {
        try {
            GoogleLogin.signOut();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            FacebookLoginHelper.logOut();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            FirebaseLogin.signOut();
        }catch (Exception e){
            e.printStackTrace();
        }
        PbnLoginLogic.logout();
    }



}
