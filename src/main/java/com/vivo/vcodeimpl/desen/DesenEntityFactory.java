/*
 * Turns one config pair of field name and strategy type into a DesenEntity that wraps a
 * DesenStrategy, using a lazily created singleton. createEntity first picks the strategy from the
 * type, then wraps it in the entity chosen by the name. An unknown name yields null, which
 * DesenManager skips.
 */
package com.vivo.vcodeimpl.desen;

import android.text.TextUtils;

import com.vivo.vcodecommon.log.LogUtil;

public class DesenEntityFactory {

    private DesenEntityFactory() {
    }

    public static DesenEntityFactory getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is created when getInstance first touches this holder class, so JVM class
     * initialization guarantees it is created only once.
     */
    private static class InstanceHolder {
        private static DesenEntityFactory instance = new DesenEntityFactory();
    }

    /**
     * An empty or unrecognised type falls back to RemoveStrategy, so every accepted name gets a
     * strategy. Only fixedMask receives the field name.
     */
    private DesenStrategy createStrategy(String name, String type) {
        if (TextUtils.isEmpty(type)) {
            return new RemoveStrategy();
        }
        switch (type) {
            case "remove":
                return new RemoveStrategy();
            case "mask" :
                return new MaskStrategy();
            case "fixedMask" :
                return new FixedMaskStrategy(name);
            case "hmacSha256" :
                return new HmacSha256Strategy();
        }
        return new RemoveStrategy();
    }

    public DesenEntity createEntity(String name, String type) {
        // A null or empty name returns null before any strategy is built.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        DesenStrategy strategy = createStrategy(name, type);
        DesenEntity entity = null;
        switch (name) {
            case "phoneNum" :
                entity = new PhoneNumEntity(strategy);
                break;
            case "idCard" :
                entity = new IdCardEntity(strategy);
                break;
            case "address" :
                entity = new AddressEntity(strategy);
                break;
            case "email" :
                entity = new EmailEntity(strategy);
                break;
            case "url" :
                entity = new UrlEntity(strategy);
                break;
            case "name" :
                entity = new NameEntity(strategy);
                break;
            case "creditCard" :
                entity = new CreditCardEntity(strategy);
                break;
            case "salary" :
                entity = new SalaryEntity(strategy);
                break;
            // An unmatched name such as "phone" leaves entity null and is only logged.
            default:
                LogUtil.logInfoChunked(DesenManager.TAG, "no match entity");
        }
        return entity;
    }
}
