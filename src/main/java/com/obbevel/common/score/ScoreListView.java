/*
 * Shows a white list of score records for one game, category and user, filled in the background
 * after construction. The adapter opens a progress dialog and checks connectivity. If the device
 * is online and the activity behind the common handler is not finishing, it starts a
 * ScoreRetrieveThread, whose Handler gets back an XML Document or null. parseDoc turns each
 * "record" element into a ScoreRecord; on every failure path fillErrorMessage adds one message row
 * instead. getView builds a RecordRow per record, and the optional showAddon text adds a second
 * line built from the record's description.
 */
package com.obbevel.common.score;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScoreListView extends ListView {
	/**
	 * Label put before a record's description on a second line of ranked rows; stays null unless
	 * the five-argument constructor sets it, and then no second line is ever shown.
	 */
	String showAddon = null;

	public ScoreListView (Context context, String game_name, String category, String userId) {
        super (context);

        // Building the adapter starts the fetch at once, so the list is empty at first and fills
        // when the thread's Handler calls notifyDataSetChanged.
        adapter = new ScoreListAdapter (context, game_name, category, userId);
        setAdapter(adapter);
        setBackgroundColor(Color.WHITE);
    }
	
	public ScoreListView (Context context, String game_name, String category, String userId, String showAddon) {
        super (context);

        this.showAddon = showAddon;
        adapter = new ScoreListAdapter (context, game_name, category, userId);
        setAdapter(adapter);
        setBackgroundColor(Color.WHITE);
    }
 
    public class ScoreListAdapter extends BaseAdapter {
        private Context mContext;
        
        /**
         * Rank of the record whose username carries selected="true"; stays 0 when no record is
         * selected, and the last selected record wins if several are.
         */
        private int positionOfUser = 0;

        public ScoreListAdapter (Context context, String game_name, String category, String userId) {
            this.mContext = context;
            initContent(game_name, category, userId);
        }

        /**
         * Only ever appended to, by parseDoc or fillErrorMessage, and read by getCount and
         * getView.
         */
        ArrayList<ScoreRecord> records = new ArrayList<ScoreRecord> (); 

        private void initContent(String game_name, String category, String userId) {
        	ScoreService scoreService = new ScoreService(userId, game_name, category);
        	
        	// The dialog is cancelled on every path below, with any exception from cancel
        	// swallowed so the list still updates.
        	final ProgressDialog dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.wait_for_service_reply), true);
                
        	ObbevelActivity.isOnline( isOnline -> {
                if (isOnline) {
                	// The fetch starts only while the activity behind the common handler is not
                	// finishing. The cast requires that handler to be a ObbevelActivity.
                	if (!((ObbevelActivity) DataProvider.getInstance().getCommonHandler()).isFinishing())
                	{
                		// The thread's result arrives as message.obj: a parsed Document on
                		// success, null on failure.
                		ScoreRetrieveThread scoreThread = new ScoreRetrieveThread(new Handler () {
                    		public void handleMessage (Message message) {
                    			try	{
                				    dialog.cancel();
                				} catch (Exception e) {
                				}
                    			
                    			if (message.obj != null)
                                {
                    				parseDoc ((Document) message.obj);
                                }
                    			else
                    			{
                    				fillErrorMessage ();
                    			}
                    			
                    			// Called on both branches so the list redraws either the parsed
                    			// rows or the error row.
                    			notifyDataSetChanged();
                    		}
                    	}, scoreService);
                    
                    	scoreThread.start();
                	}
                	else
                	{
                		// activity is finishing
                		fillErrorMessage ();
                		
                		try	{
            			    dialog.cancel();
            			} catch (Exception e) {
            			}
                		
                	}
                }
                else
                {
                	fillErrorMessage ();
                	
                	try	{
    				    dialog.cancel();
    				} catch (Exception e) {
    				}
                }            	               			

            });
        }

        /**
         * Empty position and null description make RecordRow show the message alone, with no rank
         * prefix and no addon line.
         */
        private void fillErrorMessage() {
            ScoreRecord rec = new ScoreRecord ("", mContext.getResources().getString(R.string.could_not_retrieve_scores), "", null);
            records.add(rec); 
		}

		/**
		 * Expects each record to hold position, recordvalue and username children; username must
		 * also carry a "selected" attribute, since those nodes are used without null checks.
		 * Description is optional and defaults to "". A selected record's position must be a plain
		 * integer for the parse below.
		 */
		private void parseDoc(Document result) {
            NodeList recordNodes = result.getElementsByTagName("record");
            for (int i=0;i<recordNodes.getLength();i++)
            {
                Node recordNode = recordNodes.item(i);
                if (recordNode instanceof Element)
                {
                    Element recordElement = (Element) recordNode;

                    Node positionNode = recordElement.getElementsByTagName("position").item (0);
                    String position = "";
                    // An empty element such as <position/> has no child text node and leaves the
                    // value as "".
                    if (positionNode.getFirstChild()!= null)
                    {
                        position = positionNode.getFirstChild().getNodeValue();
                    }

                    Node usernameNode = recordElement.getElementsByTagName("username").item (0);
                    String username = "";
                    if (usernameNode != null && usernameNode.getFirstChild() != null)
                    {
                        username = usernameNode.getFirstChild().getNodeValue().trim();
                    }
                    // Boolean(String) gives true only for "true" in any letter case; any other
                    // text gives false.
                    boolean selected = (new Boolean (usernameNode.getAttributes().getNamedItem("selected").getNodeValue()));

                    Node recrodValueNode = recordElement.getElementsByTagName("recordvalue").item (0);
                    String recordValue = "";
                    if (recrodValueNode.getFirstChild() != null)
                    {
                        recordValue = recrodValueNode.getFirstChild().getNodeValue();
                    }

                    String descriptionS = "";
                    Node descriptionNode = recordElement.getElementsByTagName ("description").item (0);
                    if (descriptionNode != null && descriptionNode.getFirstChild() != null)
                    {
                        descriptionS = descriptionNode.getFirstChild().getNodeValue();
                    }

                    ScoreRecord rec = new ScoreRecord (position, username.trim(), recordValue, descriptionS, selected);
                    records.add (rec);

                    if (selected)
                    {
                    	// For example, position "7" sets positionOfUser to 7; non-numeric text
                    	// throws NumberFormatException.
                    	positionOfUser = Integer.parseInt(position);
                    }
                }
            }

            // Because records only grows and this runs once per adapter, an empty list here means
            // the document had no record elements.
            if (records.size() == 0)
            {
                String msg = mContext.getResources().getString(R.string.no_records_yet);
                ScoreRecord rec = new ScoreRecord ("", msg, "", null);
                records.add(rec);
            }
		}
 
        public int getCount() {
            return records.size();
        }
 
        /**
         * Returns the index itself, not the ScoreRecord.
         */
        public Object getItem(int position) {
            return position;
        }
        
        public int getPositionOfUser()
        {
        	return positionOfUser;
        }
 
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not reused; a new row is inflated from R.layout.highscores on every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            return new RecordRow(mContext, 
            		records.get(position).getPosition(), 
            		records.get(position).getUsername(),
            		records.get(position).getRecordValue(),
            		records.get (position).getSelected(),
            		records.get (position).getDescription());
        }
    }
    
    private class RecordRow extends LinearLayout {
    	
		public RecordRow(Context context, String position, String username,
				String recordValue, boolean selected, String description) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		        inflater.inflate(R.layout.highscores, this);
		    TextView title_t=(TextView) findViewById(R.id.name);
		    TextView tvs=(TextView) findViewById(R.id.record);
		    
		    String fullName = username;
		    
		    // Rows with a rank get a prefix, e.g. position "3" and user "ann" give "3.  ann".
		    if (!"".equals(position))
		    {
		    	fullName = position + ".  " + fullName;
		    }
		    
		    if (description != null)
		    {
		    	description = description.trim();
		    	try {
			    	// Removes a single trailing '+', and only when the first '+' is also the last
			    	// character: "12+" becomes "12", while "1+2+" stays unchanged.
			    	if (description.length() > 0 && description.indexOf("+") == (description.length() - 1))
			    	{
			    		description = description.substring(0, description.length() - 1);
			    	}
		    	} catch (Exception ex) {
		    		
		    	}
		    }
		    
		    // For example, showAddon "Level" with description "5+" on rank 3 gives "3.  ann\nLevel
		    // 5"; message rows have an empty position and never get this line.
		    if (showAddon != null && description != null && !"".equals(position))
		    {
			    title_t.setText(fullName + "\n" + showAddon + " " + description);
		    }
		    else
		    {
		    	title_t.setText(fullName);
		    }
		    
		    tvs.setText(recordValue);
		    
		    // The user's own row is drawn bold and blue, and every other row is dark grey.
		    if (selected)
		    {
		    	title_t.setTypeface(Typeface.DEFAULT_BOLD);
		    	tvs.setTypeface(Typeface.DEFAULT_BOLD);
		    	
		    	title_t.setTextColor(Color.BLUE);
			    tvs.setTextColor(Color.BLUE);
			    
		    }
		    else
		    {
		    	title_t.setTextColor(Color.DKGRAY);
			    tvs.setTextColor(Color.DKGRAY);
		    }		    
		}    	    	
    }

	private ScoreListAdapter adapter;
    
    	
	/**
	 * Overrides ListView.getAdapter with the narrower type, so callers reach getPositionOfUser
	 * without a cast.
	 */
	public ScoreListAdapter getAdapter() {
		return adapter;
	}

	private class ScoreRecord {
		/**
		 * Records built with this constructor keep selected false.
		 */
		public ScoreRecord(String position, String username, String recordValue, String description)
		{
			this.position = position;
			this.username = username;
			this.recordValue = recordValue;
			this.description = description;
		}
		public String getDescription() {
			return description;
		}
		public String getPosition() {
			return position;
		}
		public String getUsername() {
			return username;
		}
		public String getRecordValue() {
			return recordValue;
		}
		public boolean getSelected() {
			return selected;
		}

		String username;
		String description;
		String recordValue;
		String position;
		
		private boolean selected = false;

		public ScoreRecord(String position, String username, String recordValue,
				String description, boolean selected) {
			this.position = position;
			this.username = username;
			this.recordValue = recordValue;
			this.description = description;
			this.selected = selected;
		}
		
	}		
}
