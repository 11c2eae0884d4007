/*
 * Builds one row per scheduled time slot, showing the slot number, its programmed time and what it
 * does at that time. The slot's activity code picks a label and a detail line. For codes 1 and 2
 * the detail is the text of an output, looked up in the IO list read from ConnectionThread at
 * construction. For codes 3 and 4 it is the list of codes flagged in the slot. Code 0 hides the
 * detail block, and a missing time hides the time block.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarara.combiEasy.R;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiIO;
import com.quarara.combiEasy.programmazione.DatiProgramma;

import java.util.ArrayList;
import java.util.List;

public class ViewfasciaOrariaAdapter extends BaseAdapter {

    TextView time;
    List<DatiProgramma> listaDati;
    ArrayList<DatiIO> datiIO;
    LayoutInflater inflter;
    LinearLayout linearOra;
    Context context;

    public ViewfasciaOrariaAdapter(Context applicationContext, List<DatiProgramma> list) {
        this.context = applicationContext;
        inflter = LayoutInflater.from(applicationContext);
        this.listaDati = list;
        // Read once here, so ConnectionThread.datiprog must already be loaded. If that static
        // field later points at a new IO list, this adapter keeps the old one.
        datiIO = ConnectionThread.datiprog.IO;
    }

    @Override
    public int getCount() {
        return listaDati.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflter.inflate(R.layout.list_fascia_oraria_view, null);
        }
        TextView title = view.findViewById(R.id.text_title);
        LinearLayout layout = view.findViewById(R.id.layoutOrario);
        TextView oraAttivazione = view.findViewById(R.id.oraAttivazione);
        TextView attivita = view.findViewById(R.id.attivita);
        TextView comando = view.findViewById(R.id.comando);
        TextView textComando = view.findViewById(R.id.textCommand);
        LinearLayout linearLayoutComando = view.findViewById(R.id.linearComando);

        // Reset on each bind so a recycled view does not keep the previous slot's activity text;
        // for code 0 this default stays.
        attivita.setText(context.getString(R.string.nonDisp));

        if (listaDati.get(position).getAttivita() != 0) {
            linearLayoutComando.setVisibility(View.VISIBLE);
            // Stays "nessuno" when no IO entry matches below. For a non-zero code other than 1 to
            // 4, attivitaStr stays empty.
            String comandoStr = context.getString(R.string.nessuno);
            String attivitaStr = "";
            if (listaDati.get(position).getAttivita() == 1) // Attiva Comando
            {
                textComando.setText(context.getString(R.string.comando));
                attivitaStr = context.getString(R.string.attivaComando);
                // Only index paramCommand - 1 can match, and only if that IO is in mode 1 and of
                // type 1 or 2. Example: paramCommand 3 checks datiIO.get(2). If its activation
                // text is empty, the detail becomes the uscita string, a space, 3 and the attivata
                // string.
                for (int i = 0; i < datiIO.size(); i++) {
                    if (datiIO.get(i).getOpMode() == 1) {
                        if (listaDati.get(position).getParamCommand() == i + 1 && (datiIO.get(i).getType() == 1 || datiIO.get(i).getType() == 2)) {

                            comandoStr = datiIO.get(listaDati.get(position).getParamCommand() - 1).getComAtt().isEmpty() ?
                                    context.getString(R.string.uscita) + " " + listaDati.get(position).getParamCommand() + context.getString(R.string.attivata)
                                    : datiIO.get(listaDati.get(position).getParamCommand() - 1).getComAtt();
                            break;
                        }
                    }
                }
            } else if (listaDati.get(position).getAttivita() == 2) // Disattiva Comando
            {
                textComando.setText(context.getString(R.string.comando));
                attivitaStr = context.getString(R.string.disattivaComando);
                for (int i = 0; i < datiIO.size(); i++) {
                    if (datiIO.get(i).getOpMode() == 1) {
                        if (listaDati.get(position).getParamCommand() == i + 1 && (datiIO.get(i).getType() == 1 || datiIO.get(i).getType() == 2)) {

                            comandoStr = datiIO.get(listaDati.get(position).getParamCommand() - 1).getComDisatt().isEmpty() ?
                                    context.getString(R.string.uscita) + " " + listaDati.get(position).getParamCommand() + context.getString(R.string.disattivata)
                                    : datiIO.get(listaDati.get(position).getParamCommand() - 1).getComDisatt();
                            break;
                        }
                    }
                }

            } else if (listaDati.get(position).getAttivita() == 3) // Abilita Codice
            {
                textComando.setText(context.getString(R.string.codici) + ": ");
                attivitaStr = context.getString(R.string.abilitaCodici);
                comandoStr = "";
                // Collects the 1-based positions of true flags. Example: flags true, false, true
                // give "1, 3, ", and the trim below drops the last two characters to leave "1, 3".
                // With no true flag the detail is an empty string.
                for (int i = 0; i < listaDati.get(position).getParamCode().length; i++) {
                    if (listaDati.get(position).getParamCode()[i])
                        comandoStr += (i + 1) + ", ";
                }

                if (comandoStr.contains(", ")) {
                    comandoStr = comandoStr.substring(0, comandoStr.length() - 2);
                }

            } else if (listaDati.get(position).getAttivita() == 4) // Disabilita Codice
            {
                textComando.setText(context.getString(R.string.codici) + ": ");
                attivitaStr = context.getString(R.string.disabilitaCodici);
                comandoStr = "";
                for (int i = 0; i < listaDati.get(position).getParamCode().length; i++) {
                    if (listaDati.get(position).getParamCode()[i])
                        comandoStr += (i + 1) + ", ";
                }
                if (comandoStr.contains(", ")) {
                    comandoStr = comandoStr.substring(0, comandoStr.length() - 2);
                }
            }
            comando.setText(comandoStr);
            attivita.setText(attivitaStr);
        } else {
            linearLayoutComando.setVisibility(View.GONE);
        }

        if (listaDati.get(position).getOraProg() != null) {
            // Hours and minutes are formatted separately in 24-hour form and joined with a spaced
            // colon, for example "07 : 05".
            CharSequence hourAsString = DateFormat.format("HH", listaDati.get(position).getOraProg());
            CharSequence min = DateFormat.format("mm", listaDati.get(position).getOraProg());
            String time = hourAsString + " : " + min;
            layout.setVisibility(View.VISIBLE);
            oraAttivazione.setText(time);
        } else {
            layout.setVisibility(View.GONE);
        }

        // Slot numbers shown to the user start at 1, so position 0 is slot 1.
        title.setText(context.getString(R.string.fasciaOraria) + " " + (position + 1));

        return view;
    }

}
