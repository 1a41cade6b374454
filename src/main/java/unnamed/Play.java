/*
 * Holds one play as plain public fields, set once by the constructor, which copies the name and
 * the event slots into storage of its own.
 */
package unnamed;

public final class Play {
      /**
       * Starts at 0, but the constructor always overwrites it.
       */
      public int id = 0;
      public String label;
      public int kind;
      public int flags;
      public int formation;
      public int yardage;
      public int purpose;
      public PlayEvent[] slots;

      public Play(final String name, 
                    	   final int kind, final int flags, 
      								 final PlayEvent[] slots,
                       	   final int formation, final int yardage, 
      								 final int purpose,
                       	   final int id) 
      {
        // new String gives the play its own String object rather than sharing the caller's.
        this.label = new String( name );
        this.kind = kind;
        this.flags = flags;
        // There is a fixed capacity of 11. A longer or null slots array throws, and unused
        // slots stay null.
        this.slots = new PlayEvent[11];
      	System.arraycopy( slots, 0, this.slots, 0, slots.length );
        this.formation = formation;
        this.yardage = yardage;
        this.purpose = purpose;
        this.id = id;
      }

    }
