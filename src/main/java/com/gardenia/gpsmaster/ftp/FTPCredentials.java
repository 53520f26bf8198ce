/*
 * Decrypts the stored FTP user name and password constants with DES when constructed. The getters
 * return the results, which stay null if any step of the decryption fails.
 */
package com.gardenia.gpsmaster.ftp;

import com.gardenia.divemaster.core.Constants;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Ftp credentials decryption
 * <p>
 *  Using DES algorithm. Decryption key is specified here.
 * </p>
 *
 */

public class FTPCredentials {
    private String username;
    private String password;

    public FTPCredentials() {
        try {
            DESKeySpec keySpec = new DESKeySpec("KEY_HERE".getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            // One cipher serves both values because doFinal resets it to its initialized state.
            // The decrypted bytes are turned into strings with the platform default charset.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            username = new String(cipher.doFinal(Constants.FTP_LATITUDE_USER));
            password = new String(cipher.doFinal(Constants.FTP_LATITUDE_PASSWORD));
        } catch (Exception e) {
        }
    }

    public String getUserName() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
