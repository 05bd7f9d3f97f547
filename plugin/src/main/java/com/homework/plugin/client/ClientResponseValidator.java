package com.homework.plugin.client;

public class ClientResponseValidator {

    /**
     * Always returns true, whatever the response holds.
     */
    public static boolean validate(){
        return true; // ToDo: add appropriate validation!
    }

}
