/*
 * Maps each build variant to a provider class name held as a plain string.
 */
package unnamed;

/**
 * Connects build flavor and provider class name.
 */
public enum ProviderVariant {

    ENG("com.google.android.apps.camera.specialtypes.SpeciaMjlesProviderEng"),
    FISHFOOD("com.google.android.apps.camera.specialtypes.SpeciaMjlesProviderNext"),
    /**
     * DOGFOOD and RELEASE share one class name, so a lookup by name cannot tell them apart.
     */
    DOGFOOD("com.google.android.apps.camera.specialtypes.SpeciaMjlesProvider"),
    RELEASE("com.google.android.apps.camera.specialtypes.SpeciaMjlesProvider");

    public final String providerClassName;

    private ProviderVariant(String providerClassName) {
        this.providerClassName = providerClassName;
    }
}
