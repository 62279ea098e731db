/*
 * Records the current time in whole seconds when constructed. timeDiff then measures how far a
 * stored seconds timestamp lies behind that moment, in a chosen unit.
 */
package io.cordova.bizone2;

public class Tima {



     String ts;
     Long tsLong;
     public Tima(){
          tsLong = System.currentTimeMillis() / 1000;
          ts = tsLong.toString();
     }

     /**
      * Returns the difference truncated to the unit given by type: "sec", "min", "hou" or "day".
      * Any other type returns 0. For example, tsLong 200000 and timec "100000" give 100000
      * seconds, 1666 minutes, 27 hours or 1 day. A non-numeric timec throws NumberFormatException.
      */
     public long timeDiff(String timec,String type){
          long diff = tsLong - Long.parseLong(timec);
          long secdiff = diff;
          long mindiff = diff/60;
          long hoursdiff = mindiff/60;
          long daysdiff = hoursdiff/24;
          switch(type){
               case "min":
                    diff = mindiff;
                    break;
               case "hou":
                    diff = hoursdiff;
                    break;
               case "day":
                    diff = daysdiff;
                    break;
               case "sec":
                    diff = secdiff;
                    break;

               default :
                    diff = 0;
                    break;
          }
         return diff;

     }

}
