package net.evtavia;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.BaseMidlet;

/**
 * A single worker thread that sends queued requests one at a time over HTTP POST, in the order
 * they were queued.
 */
public final class MessageClient extends Thread {
    /** The queue for requests which need to be sent to the server. */
    private Vector queue;
    
    /** Used to indicate whether the message client is running. */
    private boolean running;
    
    /** The MIDlet which owns this message client. */
    private BaseMidlet owner = null;
    
    /** The current connection that this message client is using. */
    private HttpConnection connection = null;
    
    /** Creates a new instance of MessageClient. */
    public MessageClient(BaseMidlet owner) {
    	queue = new Vector();
        
        this.owner = owner;
        
        running = true;
    }
    
    /** The thread execution loop for getting items off the queue and processing
     * them.
     */
    public final void run() {
        // The thread sleeps on the queue monitor while the queue is empty, so producers must
        // notify on the queue after adding a request.
        while (running) {
            try {
                synchronized (queue) {
                    if (queue.size() == 0) {
                        queue.wait();
                    }
                }
            } catch (InterruptedException ie) {
            }
            
            // Rechecked after waking so that clearing running and notifying stops the thread
            // without sending anything.
            if (!running) {
                break;
            }
            
            // Only the head of the queue is taken each pass, so requests are sent in the order
            // they were queued.
            while (queue.size() > 0) {
                Hashtable request = (Hashtable) queue.elementAt(0);

                queue.removeElementAt(0);
                
                // Each request must carry a Boolean "wait"; a missing value throws
                // NullPointerException here, outside the try, and stops the thread.
                boolean blockThread = ((Boolean) request.get("wait")).booleanValue();
                String messageKey = (String) request.get("messageKey");
                
                try {
                    // The parsed reply or error table is kept in the request under "response", so
                    // the caller that queued it can read it once the request has been handled.
                    request.put("response", sendRequest(request));
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    //Build the fake error message.
                    request.put("response", buildErrorMessage(messageKey,
                                      String.valueOf(2012),
                                      e.toString()));
                }
                
                // A caller that set "wait" can block on this client's monitor until its request
                // has been handled.
                if (blockThread) {
                    synchronized (this) {
                        notify();
                    }
                }
            }
        }
    }
    
    /** Sends the request to the server and parses the response.
     * @param request The request to make to the server.
     */
    private Hashtable sendRequest(Hashtable request) throws Exception {
        DataOutputStream output = null;
        DataInputStream input = null;
        int ch;
        StringBuffer buffer = new StringBuffer();
        
        String messageKey = (String) request.get("messageKey");
        String url = (String) request.get("url");
        // "urlParams" must be present; a null value makes this constructor throw before the try,
        // and the caller turns that into error 2012.
        StringBuffer urlParams = new StringBuffer((String) request.get("urlParams"));
        try {
            connection = (HttpConnection) Connector.open(url,
                                          Connector.READ_WRITE);
            
            // The ampersand is only added when earlier parameters exist, so the body never starts
            // with "&".
            if (urlParams.length() > 0) {
                urlParams.append("&");
            }
            
            urlParams.append("class=" + owner.getClass().getName() + 
                             "&v=4.0"); 
            
	    	connection.setRequestMethod(HttpConnection.POST);
	    	// The length is counted in chars while the body is written as platform bytes, so the
	    	// two agree only for single-byte text.
	    	connection.setRequestProperty("Content-Length", String.valueOf(urlParams.length()));
	    	connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    	connection.setRequestProperty("Connection", "close");
	    	output = connection.openDataOutputStream();
	    	output.write(urlParams.toString().getBytes(), 0, urlParams.length());
    		
    		// Any status other than 200 becomes an error table whose code is the HTTP status, and
    		// the body is not read.
    		if (connection.getResponseCode() != 200) {
    		    String responseCode = String.valueOf(connection.getResponseCode());
    			return buildErrorMessage(messageKey, responseCode, responseCode +
    			                         " " + connection.getResponseMessage());
    		}
    		
    		input = connection.openDataInputStream();
    		while ((ch = input.read()) != -1) {
    		    // Each byte is widened to a char on its own, so the reply is read as single-byte
    		    // text and multi-byte characters are split.
    		    buffer.append((char) ch);
    		}
    		
    	} catch (Exception e) {
    		// Transport failures are reported with code 2012 and the exception text as the
    		// description.
    		return buildErrorMessage(messageKey,
                                     String.valueOf(2012),
                                     e.toString());
    	} finally {
    		// Streams are closed before the connection. A failure while closing is ignored so that
    		// a reply already read is still parsed.
    		try {
	    		if (input != null) {
	    			input.close();
	    		}
	    		
	    		if (output != null) {
	    			output.close();
	    		}
	    		
	    		if (connection != null) {
	    			connection.close();
	    		}
    		} catch (Exception e2) {
    		}
    	}
    	
    	try {
            return parseResponse(buffer.toString(), false, messageKey);
    	} catch (Exception e) {
            // Any parse failure, including a bad number in a typed field, becomes error 2014
            // "malformed message".
            return buildErrorMessage(messageKey,
                                     String.valueOf(2014),
                                     "malformed message");
    	}
    }
    
    /** This builds an error message.
     * @param messageKey The key which came from the client.
     * @param code The error code.
     * @param description The error description.
     * @return The fake error message.
     */
    private static Hashtable buildErrorMessage(String messageKey,
                                               String code,
                                               String description) {
        // Error tables use the same keys as a parsed server error, so callers can handle both the
        // same way.
        Hashtable errorMsg = new Hashtable();
        
        errorMsg.put("methodKey", messageKey);
        errorMsg.put("msgType", "error");
        errorMsg.put("code", code);
        errorMsg.put("description", description);
        
        return errorMsg;
    }
    
	/** This parses a response from the server.
	 * @param response The response from the server.
	 * @param errorMessages Whether to throw an exception when an error is
	 *                      found (if this is false, an error message is
	 *                      returned instead where possible).
	 * @param messageKey The message key which should be set on the error
	 *                   message if one needs to be returned.
	 * @return The parsed response, or an error message if errorMessages is
	 *         false.
	 * @exception Exception Thrown if the response is malformed, or for any
	 * other error when errorMessages is true. The message of the Exception
	 * contains the code and description.
	 */
	private static Hashtable parseResponse(String response,
	                                       boolean errorMessages,
	                                       String messageKey)
	                                       throws Exception {
		if (response == null) {
			if (errorMessages) {
				throw new Exception("2001;No response from server.");
			} else {
			    return buildErrorMessage(messageKey,
			                             String.valueOf(2001),
                                         "No response from server."); 
			}
		}
        
        // The first line holds the message type, which must be exactly "message" or "error".
        int firstNewline = response.indexOf((int) '\n', 0);
        if (firstNewline == -1) {
            if (errorMessages) {
                throw new Exception("2002;Response not formatted properly.");
            } else {
                return buildErrorMessage(messageKey,
                                         String.valueOf(2002),
                                         "Response not formatted properly."); 
            }
        }
        
        String msgType = response.substring(0, firstNewline);
        if (!"message".equals(msgType) && !"error".equals(msgType)) {
            if (errorMessages) {
                throw new Exception("2003;Unknown server message.");
            } else {
                return buildErrorMessage(messageKey,
                                         String.valueOf(2003),
                                         "Unknown server message.");
            }
        }

        Hashtable parsedResponse = new Hashtable();

        // Moves past the newline so that field parsing starts on the second line.
        firstNewline++;
        int responseLength = parseFields(response.substring(firstNewline),
                                         parsedResponse);

        //Check for the response length to make sure that the response didn't
        //get cut off somehow.
        if (responseLength + firstNewline != response.length()) {
            // This check and the methodKey check below always throw, even when errorMessages is
            // false.
            throw new Exception("2002;Response not formatted properly.");
        }

        if (parsedResponse.get("methodKey") == null) {
            throw new Exception("2002;Unrecognized response from server");
        }

        if ("error".equals(msgType)) {
            if (parsedResponse.get("code") == null ||
                parsedResponse.get("description") == null) {
                if (errorMessages) {
                    throw new Exception("2002;Unrecognized error from server");
                } else {
                    return buildErrorMessage(messageKey,
                                             String.valueOf(2002),
                                             "Unrecognized error from server."); 
                }
            } else if (errorMessages) {
                // With errorMessages true, a well-formed server error is raised as
                // "code;description".
                throw new Exception(parsedResponse.get("code") + ";" + 
                                    parsedResponse.get("description"));
            }
        }

        parsedResponse.put("msgType", msgType);

        return parsedResponse;
	}

	/** This parses the fields of a Message or a Field.
	 * @param fields The string that contains the fields. This can optionally
	 * end with a '\n'.
	 * @param parsed The Hashtable to stick the parsed fields into.
	 * @return The number of string characters used to parse. This counts the
	 * trailing '\n', if there is one.
	 * @exception Exception If there is a problem parsing the fields, an
	 * exception is thrown with a message formatted like:
	 * <code>code;description</code>
	 */
	private static int parseFields(String fields, Hashtable parsed)
                                   throws Exception {
        // Parses lines of the form "name=value", "name(" for a table or "name{" for a record. It
        // returns at a line starting with ',', ')' or '}', or when no newline is left.
        int startChar = 0;
        int endChar = 0;
        int equalsChar = 0;
        
        while ((endChar = fields.indexOf((int) '\n', startChar)) != -1 &&
               fields.charAt(startChar) != ',' &&
               fields.charAt(startChar) != ')' &&
               fields.charAt(startChar) != '}') {
            //parse literals
            //look for text in field format
            if ((equalsChar = fields.indexOf((int) '=', startChar)) > 0 &&
                equalsChar < endChar) {
                //found field format, map text
                String fieldName = fields.substring(startChar, equalsChar);
                StringBuffer fieldval = new StringBuffer(fields.substring(equalsChar + 1,
                                                 endChar));
                
                // A following line that starts with one space continues this value. The space is
                // dropped and the lines are joined with a newline, so "a=x\n y\n" gives "x\ny".
                startChar = endChar + 1;
                //check for mult-line field by looking for continuation
                while (startChar < fields.length() &&  
                	   fields.charAt(startChar) == ' ' &&
                	   (endChar = fields.indexOf((int) '\n', startChar))!= -1) {		//if another line and starts with ' ', this  indicates a line continuation where the '\n' replaced by a ' '
                    startChar++;
                    fieldval.append("\n" + fields.substring(startChar, endChar)); //skip the leading space and join the line with a '\n'
                    startChar = endChar + 1;                    
                }
                // A ":T" suffix on the name sets the value's type: Z Boolean, S Short, J Long, B
                // Byte, I Integer. Any other suffix drops the field without error.
                if ((equalsChar = fieldName.indexOf((int) ':')) > 0 &&
                    equalsChar < fieldName.length()) {
                	String fieldType = fieldName.substring(equalsChar + 1);
                	if ("Z".equals(fieldType)) {
                		// Only the exact text "true" gives true; any other text gives false.
                		parsed.put(fieldName.substring(0, equalsChar), 
                		 new Boolean("true".equals(fieldval.toString())));
                	} else if ("S".equals(fieldType)) {
                		parsed.put(fieldName.substring(0, equalsChar),
                        new Short(Short.parseShort(fieldval.toString())));
                	} else if ("J".equals(fieldType)) {
                		parsed.put(fieldName.substring(0, equalsChar),
                		new Long(Long.parseLong(fieldval.toString())));
                	} else if ("B".equals(fieldType)) {
                		parsed.put(fieldName.substring(0, equalsChar),
                                new Byte(Byte.parseByte(fieldval.toString())));
                	} else if ("I".equals(fieldType)) {
                		parsed.put(fieldName.substring(0, equalsChar),
                                Integer.valueOf(fieldval.toString()));
					}              
                } else {
                // add untyped field
                parsed.put(fieldName, fieldval.toString());
                }
            } else if (endChar > startChar && fields.charAt(endChar - 1) == '(') {
                //parse tables
                String fieldName = fields.substring(startChar, endChar - 1);
                startChar = endChar + 1;
                
                Vector records = new Vector();
                do {
                    Hashtable tableRecord = new Hashtable();
                    
                    // Each record is parsed from a substring, so the count it returns is added to
                    // the current position to get an absolute offset.
                    startChar += parseFields(fields.substring(startChar),
                                             tableRecord);
                    
                    // Empty records, such as a blank line between commas, are not added to the
                    // table.
                    if (tableRecord.size() > 0) {
                        records.addElement(tableRecord);
                    }
                    
                    // Records are separated by ",\n" and the table ends with ")\n". Each of those
                    // skips assumes the newline follows directly.
                    if (fields.charAt(startChar) != ',') {
                        break;
                    } else {
                        //Skip over the comma and newline.
                        startChar += 2;
                    }
                } while (true);

                // Reaching the end of the string without ')' fails here. Running past the end
                // throws from charAt, which the caller reports as 2014.
                if (fields.charAt(startChar) != ')') {
                    throw new Exception("2002;Response not formatted properly.");
                }
                
                //Skip over the parenthesis and newline.
                startChar += 2;
                
                parsed.put(fieldName, records);
            } else if (endChar > startChar && fields.charAt(endChar - 1) == '{') {
                //parse record
                String fieldName = fields.substring(startChar, endChar - 1);
                startChar = endChar + 1;
                Hashtable record = new Hashtable();
                
                startChar += parseFields(fields.substring(startChar), record);

                parsed.put(fieldName, record);
                
                // The nested fields must be followed directly by "}\n".
                if (fields.charAt(startChar) != '}') {
                    throw new Exception("2002;Response not formatted properly.");
                }
                
                //skip over the brace and newline
                startChar += 2;
            } else {
                //just a newline on its own.
                if (endChar != startChar) {
                    throw new Exception("2002;Response not formatted properly.");
                }
                startChar += 1;
            }
        }

        return startChar;
    }
}
