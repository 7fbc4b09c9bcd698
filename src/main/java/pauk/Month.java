/*
 * Enforces a thirty-day use period kept in the "zastita" record store. The first run writes the
 * current time twice, as the start time and the last-seen time. Later runs pass only when the
 * clock is not behind the last-seen time and less than thirty days have passed since the start,
 * and then they refresh the last-seen time. isOk carries the outcome to MainMidlet.startApp; any
 * other record count or a store error leaves it false.
 */
package pauk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Month
{
  RecordStore recordStore;
  boolean isOk=false;
  public Month()
  {

    try
    {
      recordStore = RecordStore.openRecordStore("zastita", true);
      int noRec=0;
      noRec = recordStore.getNumRecords();
      System.out.println("noRec="+noRec);
      if(noRec==0)
      {
         add(System.currentTimeMillis());
         add(System.currentTimeMillis());
         isOk=true;
      }
      else if(noRec==2)
      {
        long cTime=System.currentTimeMillis();
        // Record IDs 1 and 2 are the first two records added to a fresh store, so 1 holds the
        // start time and 2 the last-seen time.
        long time1=readLong(1);
        long time2=readLong(2);
        // allowed period: 30 days in milliseconds
        if(cTime>=time2 && (cTime-time1)<30L*24*60*60*1000)
        {
          isOk=true;
          set(cTime);
          System.out.println("sve je u redu - razlika="+((cTime-time1)/1000));
        }
        else System.out.println("isteklo je vreme - cTime="+cTime+" time2="+time2+" razlika="+((cTime-time1)/1000));
      }
      else System.out.println("------------------------greska");
    }
    catch(Exception rse)
    {System.out.println("++++++++++++++");}
  }

  /**
   * Each timestamp is stored as an eight-byte big-endian long, the same layout that readLong
   * decodes.
   */
  public void add(long time)
  {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream outputStream = new DataOutputStream(baos);
    try
    {
      outputStream.writeLong(time);
    }
    catch(Exception e){}
    byte[] b = baos.toByteArray();
    try
    {
       int ret = recordStore.addRecord(b, 0, b.length);
       System.out.println("  public void add(long time)-> ret="+ret);
    }
    catch(Exception e){}
  }

   /**
    * Overwrites only record 2, the last-seen time, so the start time in record 1 stays as first
    * written.
    */
   public void set(long time)
  {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream outputStream = new DataOutputStream(baos);
    try
    {
      outputStream.writeLong(time);
    }
    catch(Exception e){}
    byte[] b = baos.toByteArray();
    try
    {
       recordStore.setRecord(2,b, 0, b.length);
    }
    catch(Exception e){}
  }
  
  long readLong(int id)
  {
       try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(id));
      DataInputStream inputStream = new DataInputStream(bais);
      long ret=inputStream.readLong();
      return ret;
    }
    catch(Exception e)
    {e.printStackTrace();}
    // A record that cannot be read yields 0, which as a start time puts the elapsed span far past
    // thirty days.
    return 0;
  }
}
