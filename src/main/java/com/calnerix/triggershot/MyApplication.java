package com.calnerix.triggershot;

import android.app.Application;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", formUri = "http://www.photoapps.example/errpost.aspx")

public class MyApplication extends Application {
    public CameraController camera = null;
    private ArrayList<Product> products;

    public BillingManager billingManager;


    @Override
    public void onCreate() {
        //Set up crash reporting
        ACRA.init(this);
        // ACRA.init runs before super.onCreate so crash reporting is in place as early as
        // possible.
        super.onCreate();


        // Created once per process; every caller of getProducts shares and mutates this same
        // list.
        products = new ArrayList<Product>();

    }

    public ArrayList<Product> getProducts(){
        return products;
    }

}
