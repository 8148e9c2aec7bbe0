/*
 * Performs blocking HTTP GET, POST and PUT calls with HttpURLConnection and returns the whole
 * response body as a byte array. Each method sends the same two X-Feng-Xiang headers, sets a
 * 5-second connect timeout, copies the body into memory through a 32 KiB buffer and closes its
 * streams in finally. Any exception or OutOfMemoryError is swallowed and the method returns null,
 * just as it does for a null or empty URL. Callers must run these off Android's main thread, where
 * network I/O is refused.
 */
package com.cyrabex.qpossdk.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FengXiangHttpEngine {
	
	public static byte[] get(final String url){
		if(url == null || url.length() == 0)
			return null;
		
		byte[] rev = null;
		
    InputStream in = null;
    ByteArrayOutputStream out = null;
    
    try{
      URL reqURL = new URL(url);
      HttpURLConnection urlConnection = (HttpURLConnection)reqURL.openConnection();
      // Only the connect phase gets this limit; reads use the connection's default timeout.
      urlConnection.setConnectTimeout(5000);  
      urlConnection.setUseCaches(true);
      
      urlConnection.setRequestMethod("GET");
      urlConnection.addRequestProperty("X-Feng-Xiang-Application-Id", "YOUR_APPLICATION_ID");
      // getInputStream throws IOException for HTTP error statuses, so those responses also end in
      // a null result.
      urlConnection.addRequestProperty("X-Feng-Xiang-REST-API-Key", "YOUR_REST_API_KEY");
      
      in = urlConnection.getInputStream();
      out = new ByteArrayOutputStream();
    
      byte[] buf = new byte[32768];
      int len = 0;
      // read returns -1 only at end of stream, so the loop copies every chunk the server sends.
      while((len = in.read(buf)) >= 0){
        out.write(buf,0,len);
      }
      
      rev = out.toByteArray();
      // Setting each stream to null after closing it keeps the finally block from closing it again
      // on the success path.
      out.close();
      out = null;
    
      in.close();
      in = null;
    }catch(OutOfMemoryError e){
    }catch(Exception e){
    }finally{
      if(in != null){
        try{
          in.close();
        }catch(Exception e){
        }
      }
      
      if(out != null){
        try{
          out.close();
        }catch(Exception e){
        }
      }
    }
		
		// Null here means an exception or OutOfMemoryError occurred, because rev is assigned only
		// after the full body has been read.
		return rev;
	}
	
	public static byte[] post(final String url, byte[] data){
		if(url == null || url.length() == 0)
			return null;
		
		byte[] rev = null;
		
		DataOutputStream oos = null;
    InputStream in = null;
    ByteArrayOutputStream out = null;
    
    try{
      URL reqURL = new URL(url);
      HttpURLConnection urlConnection = (HttpURLConnection)reqURL.openConnection();
      urlConnection.setConnectTimeout(5000);  
    
      // Caching is turned off for requests with a body, unlike get(), which allows it.
      urlConnection.setUseCaches(false);
    
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
    
      urlConnection.setUseCaches(false);
      
      urlConnection.setRequestMethod("POST");
      urlConnection.addRequestProperty("Content-Type", "application/json");
      urlConnection.addRequestProperty("X-Feng-Xiang-Application-Id", "YOUR_APPLICATION_ID");
      urlConnection.addRequestProperty("X-Feng-Xiang-REST-API-Key", "YOUR_REST_API_KEY");
      
      // With null data no body is written, and getInputStream still sends the request.
      if(data != null){
        oos = new DataOutputStream(urlConnection.getOutputStream());
        oos.write(data, 0, data.length);
        oos.flush();
        oos.close();
        oos = null;
      }
      
      in = urlConnection.getInputStream();
      out = new ByteArrayOutputStream();
    
      byte[] buf = new byte[32768];
      int len = 0;
      while((len = in.read(buf)) >= 0){
        out.write(buf,0,len);
      }
      
      rev = out.toByteArray();
      out.close();
      out = null;
    
      in.close();
      in = null;
    }catch(OutOfMemoryError e){
    }catch(Exception e){
    }finally{
      if(oos != null){
        try{
          oos.close();
        }catch(Exception e){
        }
      }
      
      if(in != null){
        try{
          in.close();
        }catch(Exception e){
        }
      }
      
      if(out != null){
        try{
          out.close();
        }catch(Exception e){
        }
      }
    }
		
		return rev;
	}
	
	/**
	 * Same as post except for the PUT method: same headers, same body handling and null on any
	 * failure.
	 */
	public static byte[] put(final String url, byte[] data){
		if(url == null || url.length() == 0)
			return null;
		
		byte[] rev = null;
		
		DataOutputStream oos = null;
    InputStream in = null;
    ByteArrayOutputStream out = null;
    
    try{
      URL reqURL = new URL(url);
      HttpURLConnection urlConnection = (HttpURLConnection)reqURL.openConnection();
      urlConnection.setConnectTimeout(5000);  
    
      urlConnection.setUseCaches(false);
    
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
    
      urlConnection.setUseCaches(false);
      
      urlConnection.setRequestMethod("PUT");
      urlConnection.addRequestProperty("Content-Type", "application/json");
      urlConnection.addRequestProperty("X-Feng-Xiang-Application-Id", "YOUR_APPLICATION_ID");
      urlConnection.addRequestProperty("X-Feng-Xiang-REST-API-Key", "YOUR_REST_API_KEY");
      
      if(data != null){
        oos = new DataOutputStream(urlConnection.getOutputStream());
        oos.write(data, 0, data.length);
        oos.flush();
        oos.close();
        oos = null;
      }
      
      in = urlConnection.getInputStream();
      out = new ByteArrayOutputStream();
    
      byte[] buf = new byte[32768];
      int len = 0;
      while((len = in.read(buf)) >= 0){
        out.write(buf,0,len);
      }
      
      rev = out.toByteArray();
      out.close();
      out = null;
    
      in.close();
      in = null;
    }catch(OutOfMemoryError e){
    }catch(Exception e){
    }finally{
      if(oos != null){
        try{
          oos.close();
        }catch(Exception e){
        }
      }
      
      if(in != null){
        try{
          in.close();
        }catch(Exception e){
        }
      }
      
      if(out != null){
        try{
          out.close();
        }catch(Exception e){
        }
      }
    }
		
		return rev;
	}
}
