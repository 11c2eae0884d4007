package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarara.combiEasy.DatabaseHelper;
import com.quarara.combiEasy.MainActivity;
import com.quarara.combiEasy.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    Context context;
    List<String[]> list;
    List<Bitmap> listImg;
    LayoutInflater inflter;
    boolean[] selected;
    String tempData = "";

    public NewsAdapter(Context applicationContext, List<String[]> titles, List<Bitmap> img) {
        context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));
        list = titles;
        listImg = img;
        selected = new boolean[titles.size()];
        for (int i=0; i < titles.size(); i++){
            if(titles.get(i)[4].equalsIgnoreCase("1")){
                selected[i] = true;
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflter.inflate(R.layout.lista_news, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        TextView text_desc = (TextView) view.findViewById(R.id.text_desc);
        TextView text_data = (TextView) view.findViewById(R.id.text_data);
        LinearLayout LinearView = (LinearLayout) view.findViewById(R.id.LinearView);

        // The date shows only where it differs from the previous item's.
        tempData = i == 0 ? "" : list.get(i - 1)[3];
        if(!tempData.isEmpty()){
            if(tempData.equalsIgnoreCase(list.get(i)[3])){
                text_data.setVisibility( View.GONE );
            }else{
                text_data.setVisibility( View.VISIBLE );
            }
        }
        tempData = list.get(i)[3];
        text_title.setText(list.get(i)[1]);
        text_desc.setText(list.get(i)[2]);
        text_data.setText(list.get(i)[3]);

        if(listImg.size()>0){
            if(listImg.size() > i){
                icon.setImageBitmap(listImg.get(i));
            }
        }

        if(list.get(i)[4].equalsIgnoreCase("1") || selected[i])
        {
            view.setAlpha(0.7f);
            LinearView.setBackgroundColor(context.getResources().getColor(R.color.selector));
            Resources r = context.getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
            icon.getLayoutParams().height = px;
            icon.getLayoutParams().width = px;
            icon.requestLayout();
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int newsIndex, long l) {
        String idNews = list.get(newsIndex)[0];
        String  url = "https://www.vendor.example/public/File/manuali/tec/newsletter/"+idNews+".html";

        if(!selected[newsIndex]){
            selected[newsIndex] = true;
            list.get(newsIndex)[4] = "1";
            MainActivity.newsNotRead--;
            DatabaseHelper db = new DatabaseHelper(context);
            ArrayList account = db.getAccount();
            if(account.size()>0) {
                Log.e("Account","username: "+account.get(0).toString());
                new setReadThread(context).execute(account.get(0).toString(), account.get(1).toString(),idNews);
            }
        }

        String timestamp = String.valueOf(new Date().getTime());
        url += "?time="+timestamp;
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browse);
    }

    private class setReadThread extends AsyncTask<String, Void, String[]> {
        Context context;
        private setReadThread(Context context) {
            this.context = context;
        }
        protected String[] doInBackground(String... params) {
            String user = String.valueOf(params[0]);
            String pass = String.valueOf(params[1]);
            String newsId = String.valueOf(params[2]);
            String[] result = connect(user, pass, newsId);
            return result;
        }

        protected void onPostExecute(String[] result) {
        }
    }

    public String[] connect(String username, String password , String newsId) {
        String[] lines = null;
        try {
            URL url = new URL("https://www.vendor.example/public/File/software/ManualLogin.php");
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(20000 /* milliseconds */);
            conn.setConnectTimeout(20000 /* milliseconds */);

            String user = username + '\u0001' + password;
            String user_encoded = URLEncoder.encode(Base64.encodeToString(user.getBytes(), Base64.DEFAULT), "UTF-8");
            String newsId_encoded = URLEncoder.encode(Base64.encodeToString(newsId.getBytes(), Base64.DEFAULT), "UTF-8");
            String req_encoded = URLEncoder.encode(Base64.encodeToString("setReadNews".getBytes(), Base64.DEFAULT), "UTF-8");
            String data ="req="+req_encoded+"&param="+user_encoded+"&param2="+newsId_encoded;

            conn.setDoOutput(true);

            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            output.writeBytes(data);
            output.flush();
            output.close();

            BufferedReader bf = new BufferedReader (new InputStreamReader(conn.getInputStream()));

            String line= "";
            StringBuilder responseOutput = new StringBuilder();
            while ((line = bf.readLine()) != null) responseOutput.append(line);

            bf.close();
            String response = responseOutput.toString();

            byte[] decoded = Base64.decode(response, Base64.DEFAULT);
            String decodedStr = new String(decoded, "UTF-8");
            decodedStr.isEmpty();
            return lines;
        } catch(Exception e) {
            lines = null;
        }
        return lines;
    }

}
