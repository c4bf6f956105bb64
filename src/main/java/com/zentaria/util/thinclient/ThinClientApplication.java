/*
 * Command-line application that prints the thin-client help text and starts the thin client
 * through ThinClientLauncher, with plug-in jars allowed on its classpath.
 */
package com.zentaria.util.thinclient;

import com.zentaria.util.application.CsBaseApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThinClientApplication extends CsBaseApplication {

    @Override
    public void doDisplayHelp(StringWriter str) {
        PrintWriter writer = new PrintWriter(str);
        writer.println("Thin Client options:");
        writer.println();
        writer.println("   -classpathadd <classpath>    The additional classpath to use");

        writer.println("   <classname>                  The class to call the main method in");
        writer.println();
        writer.println("Example:");
        writer.println();
        writer.println("   zentaria thinclient <classname>");
        writer.println();
        writer.close();
        System.out.println(str.toString());
    }

    @Override
    protected Object doStart(String[] args) throws Exception {
        ThinClientLauncher.launch(args, true);
        return null;
    }

    @Override
    protected void doStop() {

    }

}
