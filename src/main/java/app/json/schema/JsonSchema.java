/*
 * Maps a nested JSON tree of contract data onto the contract model through four schema nodes.
 * ExpiryList collects an ItemGroup for each EXPIRIES object, each ItemGroup collects a LevelGroup
 * for each BACK object, and each LevelGroup collects a LevelItem for each CONTRACTS object.
 * Calling build() on the top node walks down the same chain and returns ContractSnapshot,
 * ContractGroup and ContractEntry objects. Every node below ExpiryList caches its first build
 * result, so changes made to a node after that call do not reach the model.
 */
package app.json.schema;

import java.util.ArrayList;
import java.util.List;

import contract.fields.ContractFields;
import app.json.schema.contract.model.ContractEntry;
import contract.model.ContractGroup;
import contract.model.ContractRule;
import contract.model.ContractSnapshot;
import lib.json.schema.core.Field;
import lib.json.schema.core.Format;
import lib.json.schema.core.SchemaNode;
import org.json.JSONObject;

public class JsonSchema{
    //--- schema format
    public static final Format FORMAT=new Format(){
        @Override
        public String formatName(){
            return "A";
        };

        @Override
        public int formatCode() {
            return 32;
        }
    };
    //+------------------------------------------------------------------+
    //--- abstract base node
    private static abstract class BaseNode extends SchemaNode {
        //--- constructor
        BaseNode(int level){
            // Each node passes the shared FORMAT, its own level and false to SchemaNode; nested
            // nodes are always created with level 1.
            super(JsonSchema.FORMAT,level,false);
        }
        //--- schema format
        @Override public Format getSchemaFormat(){
            return baseFormat();
        }
    }
    //+------------------------------------------------------------------+
    public static class LevelItem extends BaseNode {
        /**
         * build() reads only fields listed here.
         */
        private static final Field<?>[] SCHEMA={
                ContractFields.CONID,
                ContractFields.RDESC,
                ContractFields.LDESC,
                ContractFields.REGULAR,
                ContractFields.STRATEGY
        };
        //--- fields
        private ContractEntry cache;

        //--- constructor
        public LevelItem(int level, JSONObject o){
            super(level);
            a(o,SCHEMA);
        }

        //--- method build
        public ContractEntry build() {
            // The entry is built once and cached, so later calls return the same ContractEntry
            // object.
            if(cache==null) {
                String str=ContractFields.LDESC.read(this);
                String str2=ContractFields.RDESC.read(this);
                boolean redirect=ContractFields.REGULAR.read(this);
                String str3=ContractFields.CONID.read(this);
                String str4=ContractFields.STRATEGY.read(this);

                // The constructor takes its arguments in schema order (CONID, RDESC, LDESC,
                // REGULAR, STRATEGY), not in the order they were read; str holds LDESC and str2
                // holds RDESC.
                cache = new ContractEntry(str3,str2,str,redirect,str4);
            }
            return cache;
        }
    }
    //+------------------------------------------------------------------+
    //| class LevelGroup - group of contract items                       |
    //+------------------------------------------------------------------+
    public static class LevelGroup extends BaseNode {
        private static final Field<?>[] SCHEMA={
                ContractFields.EXPIRY_ALT,
                ContractFields.CONTRACTS,
                ContractFields.DESC
        };
        //--- fields
        private List<LevelItem> items;
        private ContractGroup cache;

        //--- constructor
        public LevelGroup(int level, JSONObject o){
            super(level);
            a(o,SCHEMA);
        }

        //--- collect nested items, other fields go to the base reader
        @Override public void readObject(Field.ObjectField entry, JSONObject obj){
            // Fields are matched by identity against the shared constants. Each CONTRACTS object
            // becomes its own LevelItem and is appended in arrival order, so three CONTRACTS
            // objects give three items.
            if(entry==ContractFields.CONTRACTS)
            {
                LevelItem immutable_Item=new LevelItem(1,obj);
                List<LevelItem> immutable_array=ensureItems();
                immutable_array.add(immutable_Item);
            }
            else
                super.readObject(entry,obj);
        }

        //--- function build()
        public ContractGroup build(){
            // Each child entry comes from that item's own cached build, so a LevelItem shared by
            // two builds yields the same ContractEntry in both.
            if(cache==null) {
                List<ContractRule> ca=new ArrayList<ContractRule>();
                // If no CONTRACTS object arrived, the list is empty and the group is built with no
                // rules instead of failing.
                List<LevelItem> items=ensureItems();
                for(LevelItem it : items) {
                    ContractEntry b=it.build();
                    ca.add(b);
                }

                // This group's expiry comes from EXPIRY_ALT, while ItemGroup reads EXPIRY.
                long time=ContractFields.EXPIRY_ALT.read(this);
                String description=ContractFields.DESC.read(this);

                cache=new ContractGroup(ca,description,time);
            }
            return cache;
        }

        //--- ensureItems
        private List<LevelItem> ensureItems(){
            // The list is created lazily, and both readObject and build() go through this method,
            // so neither ever sees a null list.
            if(items==null)
                items=new ArrayList<LevelItem>();
            return items;
        }

    }
    //+------------------------------------------------------------------+
    //| class ItemGroup - level groups with an expiry                    |
    //+------------------------------------------------------------------+
    public static class ItemGroup extends BaseNode {
        private static final Field<?>[] SCHEMA={
                ContractFields.EXPIRY,
                ContractFields.BACK
        };
        //--- fields
        private List<LevelGroup> levels;
        private ContractSnapshot cache;

        //--- constructor
        public ItemGroup(int level, JSONObject o){
            super(level);
            a(o,SCHEMA);
        }

        //--- collect nested level groups, other fields go to the base reader
        @Override public void readObject(Field.ObjectField entry, JSONObject obj){
            // Each BACK object becomes a LevelGroup, in arrival order.
            if(entry==ContractFields.BACK)
            {
                LevelGroup immutable_gItem=new LevelGroup(1,obj);
                List<LevelGroup> immutable_array=ensureLevels();
                immutable_array.add(immutable_gItem);
            }
            else
                super.readObject(entry,obj);
        }

        //--- method build
        public ContractSnapshot build() {
            // The snapshot is built once and cached, like the nodes below it.
            if(cache==null) {
                List<ContractGroup> ca=new ArrayList<ContractGroup>();
                List<LevelGroup> items=ensureLevels();
                for(LevelGroup it : items) {
                    ContractGroup rs=it.build();
                    ca.add(rs);
                }
                long time=ContractFields.EXPIRY.read(this);

                // With no BACK objects, the snapshot still carries its expiry but has an empty
                // group list.
                cache=new ContractSnapshot(time,ca);
            }
            return cache;
        }

        //--- ensureLevels
        private List<LevelGroup> ensureLevels(){
            if(levels==null)
                levels=new ArrayList<LevelGroup>();
            return levels;
        }

    }
    //+------------------------------------------------------------------+
    public static class ExpiryList extends BaseNode {
        private static final Field<?>[] SCHEMA={
                ContractFields.EXPIRIES
        };
        //--- fields
        private List<ItemGroup> groups;
        //--- constructor
        public ExpiryList(int level, JSONObject o){
            super(level);
            a(o,SCHEMA);
        }

        //--- read object field groups
        @Override public void readObject(Field.ObjectField entry, JSONObject obj){
            // Each EXPIRIES object becomes an ItemGroup, in arrival order.
            if(entry==ContractFields.EXPIRIES)
            {
                ItemGroup immutable_gItem=new ItemGroup(1,obj);
                List<ItemGroup> immutable_array=ensureGroups();
                immutable_array.add(immutable_gItem);
            }
            else
                super.readObject(entry,obj);
        }

        //--- build group
        public List<ContractSnapshot> build(){
            // This node has no cache, so each call returns a new list. The elements are the
            // ItemGroups' cached snapshots, so two calls give two distinct lists holding the same
            // snapshot objects.
            List<ContractSnapshot> new_array=new ArrayList<ContractSnapshot>();
            List<ItemGroup> group=ensureGroups();
            for(ItemGroup it : group) {
                ContractSnapshot gr=it.build();
                new_array.add(gr);
            }
            return new_array;
        }

        //--- ensureGroups
        private List<ItemGroup> ensureGroups(){
            // This gives an empty result list when no EXPIRIES object was read.
            if(groups==null)
                groups=new ArrayList<ItemGroup>();
            return groups;
        }

    }
}
