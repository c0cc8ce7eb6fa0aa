/*
 * Lists stored members and lets the user add, search, edit, delete or pick one. Rows come from a
 * local database through PersonSQLlite and are displayed through ListAdapter. The personlist field
 * holds the list currently on screen, so a tapped row index maps to the right Person. Child
 * screens report back through onActivityResult, which applies the change to the database and
 * reloads the list.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hot.com.hotskin.R;
import hot.com.hotskin.adapter.ListAdapter;
import hot.com.hotskin.database.Person;
import hot.com.hotskin.database.PersonSQLlite;

import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends Activity implements OnClickListener {

	/**
	 * Each action has a request code and a result code with the same value. Results are dispatched
	 * by result code, not by request code.
	 */
	private static final int INSERT_REQUESTCODE = 1;
	private static final int INSERT_RESULTCODE = 1;
	private static final int DELETE_REQUESTCODE = 2;
	private static final int DELETE_RESULTCODE = 2;
	private static final int UPDATE_REQUESTCODE = 3;
	private static final int UPDATE_RESULTCODE = 3;
	private static final int SEARCH_REQUESTCODE = 4;
	private static final int SEARCH_RESULTCODE = 4;
	private static final int START_REQUESTCODE = 5;
	private static final int START_RESULTCODE = 5;
	private ImageView btnAdd=null;
	private Button btnAll=null;
	private ImageView btnFind=null;
	private ListView member_list=null;
	private TextView textName=null;
	private TextView textAge=null;
	private TextView textSex=null;
	private TextView textphone=null;
	private EditText nameView=null;
	
	private PersonSQLlite db;
	private ListAdapter listAdapter;
	List<Person> personlist=null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is chosen from the current orientation. Both layouts must contain every id
        // looked up in initView, or the setup calls there fail on a null view.
        int o = getResources().getConfiguration().orientation;    
		if (o == Configuration.ORIENTATION_LANDSCAPE) {
		    //设置显示方式为横向
			setContentView(R.layout.member_layout);
		} else {
		    //设置显示方式为纵向
			setContentView(R.layout.member_layout_port);
		}
        
        initView();
        
        // Opens the person.db database at version 1.
        db = new PersonSQLlite(this, "person.db",null, 1);
        // The adapter starts empty and is filled by query() right after.
        listAdapter = new ListAdapter(
				new ArrayList<Person>(), this);
		member_list.setAdapter(listAdapter);
        query();
        
        member_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes personlist, which matches the rows shown because every loadData call
				// passes that same list. The edited record comes back through UPDATE_RESULTCODE.
				Person person=personlist.get(position);         	
				Intent intent=new Intent(MemberActivity.this,mem_detail_activity.class);
				intent.putExtra("person", person);
				startActivityForResult(intent, UPDATE_REQUESTCODE);

			}
        	
        });
    }
    private	void initView(){
    	btnAdd=(ImageView) findViewById(R.id.btn_member_add);
    	btnFind=(ImageView) findViewById(R.id.btn_member_find);
    	btnAll=(Button) findViewById(R.id.btn_member_all);

    	btnAdd.setOnClickListener(this);
    	btnFind.setOnClickListener(this);
    	btnAll.setOnClickListener(this);
  
    	member_list=(ListView) findViewById(R.id.list_member);
    	textName=(TextView) findViewById(R.id.tittle_name);
    	textAge=(TextView) findViewById(R.id.tittle_age);
    	textSex=(TextView) findViewById(R.id.tittle_sex);
    	textphone=(TextView) findViewById(R.id.tittle_mobile);
    	nameView=(EditText) findViewById(R.id.edit_member_find);

    	btnAll.setText(R.string.str_show_all);

    	textName.setText(R.string.str_name);
    	textAge.setText(R.string.str_age);
    	textphone.setText(R.string.str_phone);
    	textSex.setText(R.string.str_sex);

    	}
	@Override
	public void onClick(View view) {

		if(view==btnAdd){
			Intent intent=new Intent(this,mem_add_Activity.class);
			startActivityForResult(intent,INSERT_REQUESTCODE);
		}
		else if(view==btnFind){
			// Empty search text does nothing. No match shows a toast and leaves the current list
			// on screen. A match replaces both personlist and the displayed rows.
			String name=String.valueOf(nameView.getText());
			if(!name.equals("")){
				List<Person> found=db.queryPerson(name);
				if(found.size()==0)
					Toast.makeText(this, R.string.str_member_not_find, Toast.LENGTH_SHORT).show();
				else
					 loadData(personlist=found);
			}
			
		}
		else if(view==btnAll){
			query();
		}
	}
	private void query() {
		// Reloads every stored person. It runs after each change so the list reflects the
		// database.
		personlist=db.queryAllPerson();
		 loadData(personlist);
	}
	private void loadData(List<Person> personlist){

		// The adapter is handed the list and then notified, so the ListView redraws.
		listAdapter.setList(personlist);
		listAdapter.notifyDataSetChanged();
	}
	protected void onActivityResult(int Requestcode,int Resultcode,Intent data){
		super.onActivityResult(Requestcode, Resultcode, data);
		// The switch keys on the result code. The insert, search, update and delete cases re-test
		// it and skip when no data Intent came back.
		switch (Resultcode){
		
		case INSERT_RESULTCODE:
			if(Resultcode==INSERT_RESULTCODE&&data!=null){
				Person p=(Person) data.getSerializableExtra("person");
				db.addPerson(p);
				Toast.makeText(this, R.string.str_add_ok, Toast.LENGTH_SHORT).show();

				query();
			}
			break;
		case SEARCH_RESULTCODE:
			if(Resultcode==SEARCH_RESULTCODE&&data!=null){
				Person p=(Person)data.getSerializableExtra("person");
				// Same rule as the find button: an empty name is ignored.
				String name=p.getName();
				if(!name.equals("")){
					List<Person> found=db.queryPerson(name);
					if(found.size()==0)
						Toast.makeText(this, R.string.str_member_not_find, Toast.LENGTH_SHORT).show();
					else
						 loadData(personlist=found);
				}
			}
			break;
		case UPDATE_RESULTCODE:
			if(Resultcode==UPDATE_RESULTCODE&&data!=null){
				Person p=(Person)data.getSerializableExtra("person");
				// The update is applied only if a row with this id still exists. Otherwise nothing
				// happens and no toast appears.
				int curId=p.get_id();
				Person cur=db.queryPersonById(curId);
			if(cur!=null){
			db.updatePerson(p);
			Toast.makeText(this, R.string.str_modify_ok, Toast.LENGTH_SHORT).show();
			query();
			}
			}
				break;
		case DELETE_RESULTCODE:
			if(Resultcode==DELETE_RESULTCODE&&data!=null){
				// -1 is the default when the id extra is absent, and that case is reported as a
				// failed delete. An id with no matching row gets a not-found toast naming that id.
				int targetId=data.getIntExtra("_id", -1);
				if(targetId!=-1){
					Person person=db.queryPersonById(targetId);
					if(person!=null){
						 db.deletePerson(targetId);
							Toast.makeText(this, R.string.str_delete_ok, Toast.LENGTH_SHORT).show();
								query();
							}
					else{
						Toast.makeText(this, getString(R.string.srt_memId)+":"+targetId+getString(R.string.str_no_exist), Toast.LENGTH_SHORT).show();
					}						
				}
				else{
					Toast.makeText(this, R.string.str_delete_failed, Toast.LENGTH_SHORT).show();
					}
			}
			break;
		case START_RESULTCODE:
			if(Resultcode==START_RESULTCODE){
				// Expects a data Intent carrying person and folder. finish() only marks the
				// activity to close, so the rest still runs. The chosen person and the login flag
				// are stored in the application object, then ReportActivity starts with the folder
				// extra.
				HotApplication GlobalVal = (HotApplication)getApplication();
				finish();
				Person p=(Person) data.getSerializableExtra("person");
				String folder=(String) data.getSerializableExtra("folder");
				GlobalVal.setPerson(p);
				GlobalVal.m_bLogined=true;
				Intent intent = new Intent();
				intent.setClass(MemberActivity.this, ReportActivity.class);
			    intent.putExtra("folder", folder);
				startActivity(intent);
			}
					
			
		}
	}
	/**
	 * Runs the same handling as the system Back key.
	 */
	public void onBack(View view) {
	 	onBackPressed();
	 }
}
