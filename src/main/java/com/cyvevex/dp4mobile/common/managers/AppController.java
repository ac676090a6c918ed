package com.cyvevex.dp4mobile.common.managers;

/**
 * The app's navigation core: the one instance that the controllers and tasks reach through
 * getInstance().
 */
public class AppController {
    private static AppController instance;

    public static void initialize() {
        instance = new AppController();
    }

    public static AppController getInstance() {
        return instance;
    }
}
