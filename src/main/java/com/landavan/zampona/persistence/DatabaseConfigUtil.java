/*
 * Run as a standalone program to produce the ORMLite configuration file named here.
 */
package com.landavan.zampona.persistence;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

/**
 * Writes the ORMLite table configuration file.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static void main(String[] args) throws Exception {
        writeConfigFile("ormlite_config.txt");
    }
    
}
