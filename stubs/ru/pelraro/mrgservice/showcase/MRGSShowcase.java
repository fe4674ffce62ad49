package ru.pelraro.mrgservice.showcase;

/** Stand-in for the MRGService SDK's showcase entry point: hands out the one showcase service. */
public abstract class MRGSShowcase {
    private static MRGSShowcase instance;

    public static synchronized MRGSShowcase getInstance() {
        if (instance == null) {
            instance = new MRGSShowcaseImpl();
        }
        return instance;
    }
}
