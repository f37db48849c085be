package com.samsung.overmob.mygalaxy.conf;

/**
 * Configurazione di build: ambiente di produzione, release corrente dei feed.
 */
public class Conf {

    // release dei contenuti chiesta ai feed
    public static final int rc = 1;

    private static final boolean DEVELOP = false;
    private static final boolean PEOPLE_STAGE = false;

    public static boolean isDevelop() {
        return DEVELOP;
    }

    public static boolean isPeopleStage() {
        return PEOPLE_STAGE;
    }
}
