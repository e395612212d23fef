/*
 * Lists device brands. Each has a numeric id, 1 to 22 in declaration order, and a display name
 * that matches the constant's identifier.
 */
package com.vivo.obvezo.discovery.arch;

public enum Brand {

    vivo(1, "vivo"),
    iQOO(2, "iQOO"),
    Apple(3, "Apple"),
    xiaomi(4, "xiaomi"),
    huawei(5, "huawei"),
    ZTE(6, "ZTE"),
    OPPO(7, "OPPO"),
    Honor(8, "Honor"),
    Lenovo(9, "Lenovo"),
    Meizu(10, "Meizu"),
    realme(11, "realme"),
    Transsion(12, "Transsion"),
    Oneplus(13, "Oneplus"),
    MOTOROLA(14, "MOTOROLA"),
    Samsung(15, "Samsung"),
    mblu(16, "mblu"),
    Redmi(17, "Redmi"),
    SONY(18, "SONY"),
    Sharp(19, "Sharp"),
    Toshiba(20, "Toshiba"),
    Panasonic(21, "Panasonic"),
    Hitachi(22, "Hitachi");

    private final String name;
    private final int brand;

    Brand(int brand, String name) {
        this.name = name;
        this.brand = brand;
    }

    /**
     * Gives the id and display name, for example "Brand{brand=3, name='Apple'}" for Apple. The
     * enum's name() method still returns the identifier alone.
     */
    @Override
    public String toString() {
        return "Brand{" +
                "brand=" + brand +
                ", name='" + name + '\'' +
                '}';
    }

}
