/*
 * Loads JSON and CSS resources from the classpath, relative to a base resource path fixed at
 * construction. requireJSON joins the file's lines without separators and parses the result,
 * returning null when the resource is missing or reading fails. requireCSS reads the file line by
 * line and imports the text into the shared Rave.css engine, creating that engine first if there
 * is none. Both resolve names through getResourcePath and log error 201 on I/O failures.
 */
package com.ibm.rave.library.internal.nativeImpl;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArtifact;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.css.RaveCSSEngine;
import com.ibm.rave.library.Library;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RaveLibraryResourceLoader {

    private final String resourcePath;
    
    public RaveLibraryResourceLoader(String resourcePath) {
        this.resourcePath = resourcePath;
    }
    
    public JSONArtifact requireJSON(String path) {

        JSONArtifact results = null;
        // getResourceAsStream returns null for a missing resource, and in that case null is
        // returned without anything being logged.
        InputStream input = getClass().getResourceAsStream( getResourcePath( path ) );
        if( input != null) {
            BufferedReader reader = new BufferedReader ( new InputStreamReader(input) );
            String line = null;
            StringBuffer output = new StringBuffer();
            try {
                while( ( line = reader.readLine() ) != null ) {
                    output.append( line );
                }
                results = JSON.parse(output.toString());
            } catch ( IOException e ) {
                results = null;
                Library.logError( 201, "Loading JSON failed:" + e );
            } finally {
                try {
                    input.close();
                    reader.close();
                } catch (IOException e) {
                    Library.logError( 201, "Loading JSON failed:" + e );
                }
            }
        }
        return results;
    }
    
    public void requireCSS( String path ) {

        InputStream input = getClass().getResourceAsStream( getResourcePath( path ) );
        if( input != null) {
            StringBuffer output = new StringBuffer();
            BufferedReader reader = new BufferedReader ( new InputStreamReader(input) );
            String line = null;
             try {
                // Each line is followed by a newline, so text on adjacent lines stays separated.
                while( ( line = reader.readLine() ) != null ) {
                    output.append( line ).append( '\n' );
                }

            } catch ( IOException e ) {
                Library.logError( 201, "Loading CSS failed:" + e );
            } finally {
                try {
                    input.close();
                    reader.close();
                } catch (IOException e) {
                    Library.logError( 201, "Loading CSS failed:" + e );
                }
            }
                // This also runs after a read error and imports whatever text was read before the
                // error.
                if( Rave.css == null ) {
                    Rave.css = new RaveCSSEngine();
                }
                Rave.css.importCSS( output.toString() );
        }
    }

    private String getResourcePath( String path ) {
        // A leading "./" or "/" is stripped, and a slash is added only if the base lacks one. Base
        // "lib" with "./a.css" gives "lib/a.css", and base "lib/" with "/a.css" also gives
        // "lib/a.css".
        if( "./".equals( path.substring( 0, 2 ) ) ) {
            path = path.substring( 2 );
        } else if( "/".equals( path.substring( 0, 1 ) ) ) {
            path = path.substring( 1 );
        }

        String combinedResourcePath = resourcePath;
        if( "/".equals( resourcePath.substring( resourcePath.length()-1, resourcePath.length() ) ) ) {
            combinedResourcePath += path;
        } else {
            combinedResourcePath += ( "/" + path );
        }
        
        return combinedResourcePath;
    }
}
