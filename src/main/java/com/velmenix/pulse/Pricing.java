/*
 * Holds an ad's pricing currency, price and model. The currency and price setters store values
 * unchecked, while setModel filters its input.
 */
package com.velmenix.pulse;

public class Pricing {
    public String getCurrency() {
        return currency;
    }

    public String getModel() {
        return model;
    }

    public Float getPrice() {
        return price;
    }

    public String currency;
    public String model;
    public Float price;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Accepts only CPM, CPC, CPE or CPV, compared ignoring case and stored as given, so "cpm"
     * stays lowercase. Null or any other value, such as "CPA", keeps the previous model.
     */
    public void setModel(String model) {
        if (model != null && (model.compareToIgnoreCase("CPM") == 0 || model.compareToIgnoreCase("CPC") == 0
                || model.compareToIgnoreCase("CPE") == 0  || model.compareToIgnoreCase("CPV") == 0 )) {
            this.model = model;
        }
    }

    public void setPrice(Float price) {
        this.price = price;
    }
}
