/*
 * Stand-in for the Parse SDK's set-up (com.parse.Parse): it keeps the configuration the app
 * gives. No Parse server is contacted.
 */
package com.parse;

import android.content.Context;

public class Parse {

    private static Configuration configuration;

    public static void initialize(Configuration configuration) {
        Parse.configuration = configuration;
    }

    public static class Configuration {
        final String server;
        final String applicationId;
        final boolean localDataStoreEnabled;

        private Configuration(Builder builder) {
            server = builder.server;
            applicationId = builder.applicationId;
            localDataStoreEnabled = builder.localDataStoreEnabled;
        }

        public static class Builder {
            private String server;
            private String applicationId;
            private boolean localDataStoreEnabled;

            /**
             * The context is ignored, where Parse's builder also reads the application id and
             * server from the manifest metadata.
             */
            public Builder(Context context) {
            }

            public Builder server(String server) {
                this.server = server;
                return this;
            }

            public Builder applicationId(String applicationId) {
                this.applicationId = applicationId;
                return this;
            }

            public Builder enableLocalDataStore() {
                localDataStoreEnabled = true;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
