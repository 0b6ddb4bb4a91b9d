package me.teldedor.ua;

public class ModelParser {


    public void parse(UserAgent ua){
    }

    public String extractManufacturer(String model) {
        return null;
    }
}
