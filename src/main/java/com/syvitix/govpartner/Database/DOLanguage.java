/*
 * Holds a language id and name, both strings; toString returns the name so the object displays as
 * it.
 */
package com.syvitix.govpartner.Database;

public class DOLanguage {
    public String LanguageID, LanguageName;

    public DOLanguage(String LanguageID, String LanguageName) {
        this.LanguageID = LanguageID;
        this.LanguageName = LanguageName;
    }

    @Override
    public String toString() {
        return this.LanguageName;
    }
}
