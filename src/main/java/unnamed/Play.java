package unnamed;

public final class Play {
      public int id = 0;
      public String label;
      public int kind;
      public int flags;
      public int formation;
      public int cost;
      public int level;
      public PlayEvent[] items;

      public Play(final String name, 
                    	   final int width, final int height, 
      								 final PlayEvent[] menuItems,
                       	   final int kind, final int cost, 
      								 final int level,
                       	   final int flags) 
      {
        this.label = new String( name );
        this.kind = width;
        this.flags = height;
        // There is a fixed capacity of 11. A longer or null menuItems array throws, and unused
        // slots stay null.
        items = new PlayEvent[11];
      	System.arraycopy( menuItems, 0, items, 0, menuItems.length );
        this.formation = kind;
        this.cost = cost;
        this.level = level;
        this.id = flags;
      }

    }
