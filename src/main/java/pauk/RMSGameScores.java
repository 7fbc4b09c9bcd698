/*
 * Keeps the high-score table in the "scores" record store, where each record is a score int
 * followed by a UTF name. compare orders records by score, ascending, so enumerations sorted with
 * this class yield the lowest score first; getLow reads that score and delOne removes that record.
 * add evicts the lowest entry when four or more are stored, then appends the new one. A newly
 * created store is seeded with four zero-score placeholders, and printScores fills a
 * ShowHighScores with the entries from highest to lowest.
 */
package pauk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RMSGameScores implements RecordComparator
{
  RecordStore recordStore = null;
  /**
   * Table capacity checked by add before each append.
   */
  private int NoRec = 4;

  /**
   * Compares only the leading int and ignores names, so equal scores return 0 and the enumeration
   * decides their order.
   */
  public int compare(byte[] rec1, byte[] rec2)
  {
    ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
    DataInputStream inputStream1 = new DataInputStream(bais1);

    ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
    DataInputStream inputStream2 = new DataInputStream(bais2);

    int score1 = 0;
    int score2 = 0;
    try
    {
      score1 = inputStream1.readInt();
      score2 = inputStream2.readInt();
    }
    catch(Exception eofe)
    {
      System.out.println(eofe);
      eofe.printStackTrace();
    }

    if (score1 < score2)
    {
      return -1;
    }
    else if (score1 > score2)
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }
  int nnum;
  boolean ex=false;
  public RMSGameScores()
  {

    try
    {
      // 1. Open
      recordStore = RecordStore.openRecordStore("scores", false);
      nnum=getNum();
      
    }
    catch(RecordStoreNotFoundException rsnfe)
    {
      try
      {
        // 2. Create
        recordStore = RecordStore.openRecordStore("scores", true);
        init();
      }
      catch(Exception e)
      {
      }
      // Marks that the store was first created during this run.
      ninit=true;
    }

    catch(RecordStoreFullException rsfe)
    {
      storeFull=true;
    }
    catch(Exception rse)
    {
      System.out.println(rse);
      rse.printStackTrace();
    }
  }
 boolean storeFull=false;
 boolean ninit=false;
 
 public void printScores(ShowHighScores shs)
 {
     try
     {
         // Walks the records in descending order, so shs.s and shs.n receive scores highest
         // first. A record that fails to parse leaves its slot unfilled and does not advance cnt.
         RecordEnumeration re = recordStore.enumerateRecords(null, new RecordComparator()
         {
           public int compare(byte[] rec1, byte[] rec2) { return RMSGameScores.this.compare(rec2, rec1); }
         }, true);
         int cnt=0;
         while (re.hasNextElement())
         {
          int id = re.nextRecordId();
          ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(id));
          DataInputStream inputStream = new DataInputStream(bais);
          try
          {
            shs.s[cnt]=""+inputStream.readInt();
            shs.n[cnt]=inputStream.readUTF();
            cnt++;
          }
          catch(Exception eofe)
          {
            System.out.println(eofe);
            eofe.printStackTrace();
          }
         }
    }
    catch(Exception rse)
    {
      System.out.println(rse);
      rse.printStackTrace();
    }
 }
 
  public int getLow()
  {
    // -1 marks an empty or unreadable store; with the seeded placeholders the lowest score is 0.
    int r=-1;
    try
    {
      RecordEnumeration re = recordStore.enumerateRecords(null, this, true);
      if (re.hasNextElement())
      {
        int id = re.nextRecordId();
        ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(id));
        DataInputStream inputStream = new DataInputStream(bais);
        try
        {
          r=inputStream.readInt();
        }
        catch(Exception eofe)
        {
          System.out.println(eofe);
          eofe.printStackTrace();
        }
      }
    }
    catch(Exception rse)
    {
      System.out.println(rse);
      rse.printStackTrace();
    }
    return r;
    
  }
  
    /**
     * Deletes the record with the lowest score; among tied scores, it deletes whichever one the
     * enumeration returns first.
     */
    public  void delOne()
  {
    try
    {
      RecordEnumeration re = recordStore.enumerateRecords(null, this, true);
      if (re.hasNextElement())
      {
        int id = re.nextRecordId();
        recordStore.deleteRecord(id);
      }
    }
    catch(Exception rse)
    {
      System.out.println(rse);
      rse.printStackTrace();
    }
  }


  public void add(int score, String playerName)
  {
    try
    {
      // Eviction happens before the new record is written, so the new score is stored even when it
      // is below every score already kept.
      if (recordStore.getNumRecords() >= this.NoRec)
        delOne();
    }
    catch(Exception rse)
    {
      System.out.println(rse);
      rse.printStackTrace();
    }
    // 1. Create record
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream outputStream = new DataOutputStream(baos);
    try
    {
      outputStream.writeInt(score);
      outputStream.writeUTF(playerName);
    }
    catch(Exception ioe)
    {
      System.out.println(ioe);
      ioe.printStackTrace();
    }
    byte[] b = baos.toByteArray();
    // 2. Add record
    try
    {
      recordStore.addRecord(b, 0, b.length);
    }
    catch(Exception rse)
    {
      System.out.println(rse);
      rse.printStackTrace();
    }
  }

  /**
   * Returns 0 when the store cannot be queried, and sets ex to record that failure.
   */
  public int getNum()
  {
    int tmp=0;
    try
    {
      tmp = recordStore.getNumRecords();
    }
    catch(Exception rse)
    {
      ex=true;
      System.out.println(rse);
      rse.printStackTrace();
    }
    return tmp;
  }

  public void init()
  {
    add(0, "xxx");
    add(0, "yyy");
    add(0, "zzz");
    add(0, "hhh");
  }
  
  /**
   * The four delOne calls empty a full table, then init writes the four placeholders again.
   */
  void resetuj()
  {
      for(int i=0;i<4;i++)
                    delOne();
      init();
  }
  
 

}
