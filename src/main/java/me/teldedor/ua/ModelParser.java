/*
 * Looks up the manufacturer for a raw device-model string through the shared ModelKeyword
 * dictionary.
 */
package me.teldedor.ua;

import me.teldedor.dict.ModelKeyword;

public class ModelParser {


    public void parse(UserAgent ua){
    }

    public String extractManufacturer(String model) {
        return ModelKeyword.getInstance().findModel(model);
    }
}
