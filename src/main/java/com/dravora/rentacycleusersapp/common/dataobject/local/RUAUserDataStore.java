/*
 * Keeps the user's profile strings in memory and mirrors them to a private SharedPreferences file.
 * The constructor opens the file and calls load, which copies every stored value into the fields
 * (null when absent) and sets the initialized flag if the marker key exists. Callers change fields
 * through the setters and then call save to write them back in one commit. The initialized marker
 * and the hash are written separately, by setInitialized and setHashString, each in its own
 * commit. hasValidData checks only the in-memory fields, so it reflects edits that have not been
 * saved.
 */
package com.dravora.rentacycleusersapp.common.dataobject.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;

public class RUAUserDataStore {

    /**
     * Storage keys inside the preference file; each value is stored under exactly one of these,
     * and changing a key leaves data saved under the old key unread by load.
     */
    private final String KEY_INIT = "65gdfo87fd";
    private final String KEY_SP = "sehye23rjy";
    private final String KEY_UNAME = "534sdfhgfh";
    private final String KEY_KANA = "afdnhkiiul";
    private final String KEY_MADR = "asda123gfr";
    private final String KEY_TELNO = "hjcgndsfar";
    private final String KEY_CDNO = "32435hfhgf";
    private final String KEY_CDNOUF = "ki7895rgrf";
    private final String KEY_EXP = "tyui567456";
    private final String KEY_IV = "3243dfgdfk";
    private final String KEY_LASTTASKNO = "3fd23fsdfg";
    private final String KEY_HASH = "vncxm2esdf";

    /**
     * Opened once in the constructor; every read and commit in this class goes through this
     * handle.
     */
    private SharedPreferences pref;

    /**
     * Becomes true only when load finds the marker key; nothing in this class sets it back to
     * false.
     */
    private boolean isInitialized = false;
    private String uname;
    private String kana;
    private String madr;
    private String telno;
    private String cdno;
    private String cdnouf;
    private String exp;
    private String iv;
    private String lasttaskno;
    private String hash;

    /**
     * Loading is eager, so the fields already hold the stored values when construction returns.
     */
    public RUAUserDataStore(Context context) {
        pref = context.getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);

        load();
    }

    public void load() {

        // Only the presence of the marker matters; its stored content is never compared.
        String init = pref.getString(KEY_INIT, null);
        if (init != null) {
            isInitialized = true;
        }

        setUname(pref.getString(KEY_UNAME, null));
        setKana(pref.getString(KEY_KANA, null));
        setMadr(pref.getString(KEY_MADR, null));
        setTelno(pref.getString(KEY_TELNO, null));
        setCdno(pref.getString(KEY_CDNO, null));
        setCdnouf(pref.getString(KEY_CDNOUF, null));
        setExp(pref.getString(KEY_EXP, null));
        setIv(pref.getString(KEY_IV, null));
        setLasttaskno(pref.getString(KEY_LASTTASKNO, null));

        // The hash is read here, but save does not write it; its stored copy changes only through
        // setHashString.
        setHash(pref.getString(KEY_HASH, null));
    }

    /**
     * Puts the nine profile fields into one editor and returns commit's result, which is false if
     * the write to storage failed. A null field removes its key, so a later load reads it back as
     * null.
     */
    public boolean save() {

        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString(KEY_UNAME, getUname());
        prefEditor.putString(KEY_KANA, getKana());
        prefEditor.putString(KEY_MADR, getMadr());
        prefEditor.putString(KEY_TELNO, getTelno());
        prefEditor.putString(KEY_CDNO, getCdno());
        prefEditor.putString(KEY_CDNOUF, getCdnouf());
        prefEditor.putString(KEY_EXP, getExp());
        prefEditor.putString(KEY_IV, getIv());
        prefEditor.putString(KEY_LASTTASKNO, getLasttaskno());
        return prefEditor.commit();
    }

    /**
     * Kana is required, and must be non-empty, only when the current language code equals the
     * Japanese constant. The other six fields only need to be non-null, so an empty string passes,
     * and iv, lasttaskno and hash are not checked. Example: under Japanese with kana "" the result
     * is false at once; under any other language with those six fields set, the result is true
     * even when kana is null.
     */
    public boolean hasValidData() {
        if (RUAConst.RUA_LANGUAGE_CODE.JAPANESE.toString().equals(RUAUtils.getLanguageCode())) {
            if (this.kana == null || this.kana.length() <= 0) {
                return false;
            }
        }

        if (this.uname != null && this.madr != null && this.telno != null &&
                this.cdno != null && this.cdnouf != null && this.exp != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the marker synchronously, but the isInitialized field keeps its value until load runs
     * again.
     */
    public void setInitialized() {
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString(KEY_INIT, "checked");
        prefEditor.commit();
    }

    /**
     * Stores the hash without touching the hash field, so getHash returns the new value only after
     * load.
     */
    public void setHashString(String hash) {
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString(KEY_HASH, hash);
        prefEditor.commit();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getKana() {
        return kana;
    }

    public void setKana(String kana) {
        this.kana = kana;
    }

    public String getMadr() {
        return madr;
    }

    public void setMadr(String madr) {
        this.madr = madr;
    }

    public String getTelno() {
        return telno;
    }

    public void setTelno(String telno) {
        this.telno = telno;
    }

    public String getCdno() {
        return cdno;
    }

    public void setCdno(String cdno) {
        this.cdno = cdno;
    }

    public String getCdnouf() {
        return cdnouf;
    }

    public void setCdnouf(String cdnouf) {
        this.cdnouf = cdnouf;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public String getLasttaskno() {
        return lasttaskno;
    }

    public void setLasttaskno(String lasttaskno) {
        this.lasttaskno = lasttaskno;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
