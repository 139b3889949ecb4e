/*
 * Holds a single ConfigPayload, built through Builder and serialized by passing itself to
 * MessageEncoder.encode. DEFAULT is built without setting a payload, so its config is null.
 * setConfig returns the builder so that calls chain.
 */
package com.jalnolin;

public final class CryptoConfig {

    public static final CryptoConfig DEFAULT = builder().build();

    public final ConfigPayload config;

    public CryptoConfig(ConfigPayload config) {
        this.config = config;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ConfigPayload getConfig() {
        return config;
    }

    public byte[] toBytes() {
        return MessageEncoder.encode(this);
    }

    public static final class Builder {

        public ConfigPayload config = null;

        public Builder() {
        }

        public Builder setConfig(ConfigPayload config) {
            this.config = config;
            return this;
        }

        public CryptoConfig build() {
            return new CryptoConfig(config);
        }
    }
}
