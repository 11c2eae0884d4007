/*
 * Shows a list of input and output entries in an expandable list. Each group row shows an entry's
 * label, order badge and controls. Each group's single child is a settings panel: termination
 * radio buttons for an input, or spinners, texts and a pulse length for an output. The constructor
 * fills default labels, counts both kinds and may add a placeholder group. The shared
 * ProgrammatoreIO.sIstance holds the display order (tempOrder), the selection list, the editing
 * mode and the list view, which this adapter reads and changes. The save button hands the open
 * panel to salvaDati, which writes the edited entry into datiTemp, dati and
 * ConnectionThread.datiprog.IO.
 */
package com.quarara.combiEasy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quarara.combiEasy.ProgrammatoreIO;
import com.quarara.combiEasy.R;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.Costanti;
import com.quarara.combiEasy.programmazione.DatiIO;

import java.util.ArrayList;
import java.util.List;

public class ProgrammatoreIO_adapter extends BaseExpandableListAdapter {
    // VARIABILI DI GRUPPO
    EditText smsAtt, smsDis, descAtt, descDis, textDurata;
    /**
     * These widget fields, with the EditTexts above, point at the child panel that getChildView
     * built last, and every call overwrites them. The listeners and salvaDati read them, so they
     * match the group being saved only while a single group is expanded.
     */
    Spinner spinner, spinner2, spinner3, spinner4, spinner5;
    LinearLayout layoutDurata, layoutUscita, layoutClipSempre;
    Button add, less, salva;
    RadioButton radio1, radio2, radio3;
    CheckBox checkBoxClip;
    // LISTA DELLA LISTVIEW
    private ArrayList<DatiIO> dati;
    private ArrayList<Integer> indexOrder;
    private ArrayList<DatiIO> datiTemp;
    // CONTEXT
    private Context context;

    /**
     * Position of the expanded group, or -1 when all groups are collapsed. onGroupExpanded and
     * onGroupCollapsed keep it up to date, and getGroupView uses the -1 case to decide whether add
     * rows and the 50 dp bottom padding appear.
     */
    private int expanded = -1;
    // Variabile identificativa tra ingresso e uscita
    private int firstUscita = -1;

    // Puntatori agli oggetti di testo
    private ArrayList<EditText> groupTitles = new ArrayList<>();

    int defaultColor = -1;

    /**
     * Counts of input entries (any opMode other than 1) and output entries (opMode 1), set by the
     * constructor. Each count gates the add row for the other kind, and a count equal to
     * Costanti.IngressiN causes a placeholder group to be added.
     */
    int countIng = 0, countUsc = 0;

    // COSTRUTTORE DI CLASSE
    public ProgrammatoreIO_adapter(Context buildContext, ArrayList<DatiIO> datiList, ArrayList<Integer> indexList) {

        // Without a live ProgrammatoreIO instance the constructor stops here and datiTemp stays
        // null; getGroupCount returns 0 in that same case.
        if (ProgrammatoreIO.sIstance == null) return;

        context = buildContext;
        indexOrder = indexList;
        dati = datiList;
        // Trovo il primo valore di uscita
        for (int i = 0; i < dati.size(); i++) {
            // firstUscita becomes the index of the first output, and it stays -1 if there is none.
            // Throughout the adapter, positions below it are handled as inputs and positions from
            // it on as outputs.
            if (dati.get(i).getOpMode() == 1) {
                firstUscita = i;
                break;
            }
        }
        countUsc = 0;
        countIng = 0;
        // Trovo nome di default
        for (int i = 0; i < datiList.size(); i++) {
            // Each entry gets one slot, holding a throwaway EditText until getGroupView stores the
            // real title widget for that position with set().
            groupTitles.add(new EditText(context));
            // Default labels are numbered from the order list, not from the list position. For
            // example, an output whose order value is 2 and whose label is empty gets the uscita
            // string followed by ": 3".
            int numero = indexList.get(i) + 1;
            if (datiList.get(i).getOpMode() == 1) {
                countUsc++;
                if (datiList.get(i).getLabel().isEmpty()) {
                    datiList.get(i).setLabel(context.getString(R.string.uscita) + ": " + numero);
                }
            } else {
                countIng++;
                if (datiList.get(i).getLabel().isEmpty()) {
                    datiList.get(i).setLabel(context.getString(R.string.ingresso) + ": " + numero);
                }
            }
        }

        // Modifico la lista temporanea
        datiTemp = datiList;

        // Modifico il rispettivo indice
        ProgrammatoreIO.sIstance.tempOrder = indexList;

        // At this point datiTemp and tempOrder are still the caller's own lists. The placeholder
        // output and its -1 order value are therefore appended to datiList and indexList as well.
        // Its null title slot makes the save button skip it.
        if (countIng == Costanti.IngressiN) {
            datiTemp.add(new DatiIO(1));
            ProgrammatoreIO.sIstance.tempOrder.add(-1);
            groupTitles.add(null);
            firstUscita = Costanti.IngressiN;
        } else if (countUsc == Costanti.IngressiN) {
            // Here a fresh list is built instead, with a placeholder input at position 0 ahead of
            // the caller's entries, and datiList keeps its size. Titles and order are shifted by
            // one in the same way. datiTemp ends up one element longer than dati, and salvaDati
            // accounts for that offset.
            datiTemp = new ArrayList<>();
            datiTemp.add(new DatiIO(0));
            datiTemp.addAll(datiList);
            ArrayList<EditText> textIn = new ArrayList<>();
            textIn.add(null);
            textIn.addAll(groupTitles);
            groupTitles = textIn;

            ProgrammatoreIO.sIstance.tempOrder = new ArrayList<>();
            ProgrammatoreIO.sIstance.tempOrder.add(-1);
            ProgrammatoreIO.sIstance.tempOrder.addAll(indexList);

            // With one placeholder input in front, the first output sits at position 1.
            firstUscita = 1;
        }
    }

    // RICHIEDO I CHILD DELL'ELEMENTO
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child panel is built entirely in getChildView from the group's entry, so no child
        // object is returned.
        return null;
    }

    // RICHIEDO L'ID DEL CHILD
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // RICHIEDO IL LAYOUT DEL CHILD
    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        final DatiIO infoIO = ((DatiIO) getGroup(groupPosition));
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new panel is inflated on every call and the recycled view is dropped, so the widgets
        // found below are always fresh for the shared fields. opMode 0 picks the input layout; any
        // other value picks the output layout.
        if (infoIO.getOpMode() == 0) {
            convertView = inflater.inflate(R.layout.programmatore_child_ing, null);
        } else {
            convertView = inflater.inflate(R.layout.programmatore_child_usc, null);
        }

        if (ProgrammatoreIO.sIstance == null)
            return convertView;

        salva = (Button) convertView.findViewById(R.id.salva);
        // The group position travels in the tag. The click looks up the title EditText that
        // getGroupView registered for that position, and a null slot (a placeholder group) skips
        // saving entirely.
        salva.setTag(String.valueOf(groupPosition));
        salva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ProgrammatoreIO.sIstance == null) return;

                String tag = String.valueOf(view.getTag());
                EditText titleText = groupTitles.get(Integer.parseInt(tag));
                if (titleText != null) {
                    salvaDati(groupPosition, titleText);
                    // Collapsing after a save also resets expanded through onGroupCollapsed, which
                    // brings back the add rows.
                    ProgrammatoreIO.sIstance.expandableListView.collapseGroup(groupPosition);
                }
            }
        });

        // Mette i dati nella vista
        if (infoIO.getOpMode() == 1) {

            spinner = (Spinner) convertView.findViewById(R.id.spinner1); // TIPO CLIP
            spinner2 = (Spinner) convertView.findViewById(R.id.spinner2); // STATO RIPOSO
            spinner3 = (Spinner) convertView.findViewById(R.id.spinner3); // FUNZ. USCITA

            spinner4 = (Spinner) convertView.findViewById(R.id.spinner4); // INGRESSO DI RIFERIMENTO
            spinner5 = (Spinner) convertView.findViewById(R.id.spinner5); // FUNZ. CLIP

            textDurata = (EditText) convertView.findViewById(R.id.textDurata); // DURATA IMPULSIVA
            layoutDurata = (LinearLayout) convertView.findViewById(R.id.layoutDurata); // DURATA IMPULSIVA

            layoutUscita = (LinearLayout) convertView.findViewById(R.id.layoutUscita);
            layoutClipSempre = (LinearLayout) convertView.findViewById(R.id.linearClipSempre);

            checkBoxClip = (CheckBox) convertView.findViewById(R.id.checkBox);

            smsAtt = (EditText) convertView.findViewById(R.id.edittextOn);
            smsDis = (EditText) convertView.findViewById(R.id.edittextOff);
            descAtt = (EditText) convertView.findViewById(R.id.edittextOn2);
            descDis = (EditText) convertView.findViewById(R.id.edittextOff2);

            // Bottoni per la durata impulsiva
            less = (Button) convertView.findViewById(R.id.less);
            add = (Button) convertView.findViewById(R.id.add);

            // Metto il listener per i bottoni
            less.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons step from durata() and clamp the result to 1..255. For example,
                    // 255 plus one is written back as 255, and an empty field minus one becomes 0,
                    // which is written as 1.
                    int durata = durata() - 1;
                    String risDur = String.valueOf(durata);
                    if (durata > 255)
                        textDurata.setText("255");
                    else if (durata < 1)
                        textDurata.setText("1");
                    else
                        textDurata.setText(risDur);
                }
            });

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int durata = durata() + 1;
                    String risDur = String.valueOf(durata);
                    if (durata > 255)
                        textDurata.setText("255");
                    else if (durata < 1)
                        textDurata.setText("1");
                    else
                        textDurata.setText(risDur);
                }
            });

            // Metto il listener per l'edittext
            textDurata.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Typed values are clamped the same way, and an empty field is left as it is.
                    // Writing the clamped text fires this watcher again, but the new value is in
                    // range, so the second pass changes nothing. For example, typing 300 ends as
                    // 255.
                    if (!editable.toString().isEmpty()) {
                        int dur = Integer.parseInt(editable.toString());
                        if (dur > 255)
                            textDurata.setText("255");
                        else if (dur < 1)
                            textDurata.setText("1");
                    }
                }
            });

            // The output options start hidden; the spinner1 listener shows them once it reports a
            // selection of 1 or 2.
            layoutUscita.setVisibility(View.GONE);

            List<String> categories = new ArrayList<>();
            categories.add(context.getString(R.string.nessuno));
            categories.add(context.getString(R.string.telecomando));
            categories.add(context.getString(R.string.inserdisin));
            categories.add(context.getString(R.string.guastoGSM));
            // Clip types start with four fixed choices followed by one label per position below
            // firstUscita. Selection index 4 therefore names the first input and 5 the second.
            // When firstUscita is -1, only the fixed choices remain.
            for (int i = 0; i < firstUscita; i++) {
                categories.add(datiTemp.get(i).getLabel());
            }

            ArrayAdapter<String> dataAdapterS = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories);
            dataAdapterS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapterS);
            //spinner2

            List<String> categories2 = new ArrayList<>();
            categories2.add(context.getString(R.string.disattivata));
            categories2.add(context.getString(R.string.attivata));
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories2);
            dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner2.setAdapter(dataAdapter2);
            //spinner3

            List<String> categories3 = new ArrayList<>();
            categories3.add(context.getString(R.string.bistabile));
            categories3.add(context.getString(R.string.impulsiva));
            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories3);
            dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner3.setAdapter(dataAdapter3);
            //spinner4

            List<String> categories4 = new ArrayList<>();
            categories4.add(context.getString(R.string.nessuno));
            // In the reference list, index 0 means none and index k names the input at position
            // k-1. That index is what getIngFeed supplies and what salvaDati stores back.
            for (int i = 0; i < firstUscita; i++) {
                categories4.add(datiTemp.get(i).getLabel());
            }

            ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories4);
            dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner4.setAdapter(dataAdapter4);

            // SPINNER 5
            List<String> categories5 = new ArrayList<>();
            categories5.add(context.getString(R.string.disattivata));
            categories5.add(context.getString(R.string.attivata));

            ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories5);
            dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner5.setAdapter(dataAdapter5);

            //FINE 5

            spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            spinner2.setOnItemSelectedListener(new MyOnItemSelectedListener());
            spinner3.setOnItemSelectedListener(new MyOnItemSelectedListener());
            spinner4.setOnItemSelectedListener(new MyOnItemSelectedListener());
            spinner5.setOnItemSelectedListener(new MyOnItemSelectedListener());

            //*****************************
            // SETTO I DATI ALL'INTERNO
            //*****************************

            // Tipo di clip
            spinner.setSelection(infoIO.getType());

            // Stato a Riposo
            spinner2.setSelection(infoIO.getStatoRiposo() ? 1 : 0);

            // Funz. uscita
            spinner3.setSelection(infoIO.getTipoUscita() ? 1 : 0);

            // Se è impulsiva setto la durata.
            if (infoIO.getTipoUscita()) {
                layoutDurata.setVisibility(View.VISIBLE);
                int durata = infoIO.getDurImp();
                textDurata.setText(String.valueOf(durata));
            } else {
                layoutDurata.setVisibility(View.GONE);
            }

            // Opzioni testuali
            smsAtt.setText(infoIO.getSmsCodAtt());
            smsDis.setText(infoIO.getSmsCodDisatt());
            descAtt.setText(infoIO.getComAtt());
            descDis.setText(infoIO.getComDisatt());

            // Ingresso di riferimento
            int ingresso = infoIO.getIngFeed();
            spinner4.setSelection(ingresso);

            // Valore di default
            checkBoxClip.setChecked(false);
            // The checkbox always starts unticked, dimmed and unclickable, and only a stored
            // funzClip of 2 ticks it and enables it here. The spinner5 listener then enables or
            // dims it to match whatever selection it reports.
            checkBoxClip.setClickable(false);
            layoutClipSempre.setAlpha(0.5F);

            // Valore di default
            if (infoIO.getFunzClip() == 0) {
                // funzClip 1 and 2 both show as the second spinner choice; 2 differs only by the
                // ticked checkbox, and salvaDati folds that pair back into 2. Any other value
                // leaves spinner5 at its default.
                spinner5.setSelection(0);
            } else if (infoIO.getFunzClip() == 1) {
                spinner5.setSelection(1);
            } else if (infoIO.getFunzClip() == 2) {
                spinner5.setSelection(1);
                checkBoxClip.setChecked(true);
                checkBoxClip.setClickable(true);
                layoutClipSempre.setAlpha(1.0F);
            }
        } else {
            radio1 = (RadioButton) convertView.findViewById(R.id.radio_nu);
            radio2 = (RadioButton) convertView.findViewById(R.id.radio_nc);
            radio3 = (RadioButton) convertView.findViewById(R.id.radio_na);

            // termLinea 0 and 1 check the first two radio buttons; every other value, including
            // -1, checks the third.
            if (infoIO.getTermLinea() == 0) {
                radio1.setChecked(true);
            } else if (infoIO.getTermLinea() == 1) {
                radio2.setChecked(true);
            } else {
                radio3.setChecked(true);
            }
        }
        return convertView;
    }

    // RICHIEDO IL NUMERO DI CHILDREN
    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, its settings panel.
        return 1;
    }

    // RICHIEDO L'ELEMENTO DI TESTA
    @Override
    public Object getGroup(int groupPosition) {
        // Positions index datiTemp, which can hold a placeholder entry that dati does not have.
        return datiTemp.get(groupPosition);
    }

    // RICHIEDO IL NUMERO DI HEADING
    @Override
    public int getGroupCount() {

        if (ProgrammatoreIO.sIstance == null) return 0;

        // Besides counting, this keeps the bottom bar visible while any editing mode other than 0
        // is active and hides it otherwise.
        if (ProgrammatoreIO.sIstance.editingMode != 0) {
            ProgrammatoreIO.sIstance.bottomView.setVisibility(View.VISIBLE);
        } else {
            ProgrammatoreIO.sIstance.bottomView.setVisibility(View.GONE);
        }

        return datiTemp.size();
    }

    // RICHIEDO L'ID DELL'HEADING
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // RICHIEDO IL LAYOUT DELL'HEADING
    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        final DatiIO infoIO = ((DatiIO) getGroup(groupPosition));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Unlike child panels, group rows are recycled, so every widget state below is set again
        // on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lista_inguscite, null);
        }

        if (ProgrammatoreIO.sIstance == null) return convertView;

        EditText textTitle = (EditText) convertView.findViewById(R.id.text_title);
        // Registering the title widget here is what lets the save button and salvaDati read the
        // edited label. The set() call depends on the constructor having sized groupTitles to
        // match datiTemp.
        groupTitles.set(groupPosition, textTitle);

        Button editBtn = (Button) convertView.findViewById(R.id.editBtn);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

        LinearLayout layoutHeader = (LinearLayout) convertView.findViewById(R.id.header);
        LinearLayout layoutBackground = (LinearLayout) convertView.findViewById(R.id.background);
        TextView textHeader = (TextView) convertView.findViewById(R.id.titleHeader);
        TextView textBadge = (TextView) convertView.findViewById(R.id.badgeText);

        LinearLayout addRow = (LinearLayout) convertView.findViewById(R.id.stack_row);
        TextView textAdd = (TextView) convertView.findViewById(R.id.addrow);

        // The string tag on the row lets the add-row click find it again with findViewWithTag. The
        // checkbox carries an Integer tag instead, which its listener puts into indexSelected.
        convertView.setTag(String.valueOf(groupPosition));
        addRow.setTag(String.valueOf(groupPosition));
        editBtn.setTag(String.valueOf(groupPosition));
        checkBox.setTag(groupPosition);

        if (isExpanded) {
            editBtn.setBackgroundResource(R.drawable.edit_done);
            // When a group is expanded, only input titles become editable and take focus. Output
            // titles stay locked, though salvaDati still reads their text as the label.
            if (groupPosition < firstUscita) {
                textTitle.setEnabled(true);
                textTitle.setClickable(true);
                textTitle.setCursorVisible(true);
                textTitle.requestFocus();
            } else {
                textTitle.setEnabled(false);
                textTitle.setClickable(false);
                textTitle.setCursorVisible(false);
            }
        } else {
            editBtn.setBackgroundResource(R.drawable.edit);
            textTitle.setEnabled(false);
            textTitle.setClickable(false);
            textTitle.setCursorVisible(false);
        }

        addRow.setVisibility(View.GONE);

        // The placeholder group hides its body, so only its section header shows. It is last when
        // the input count matched Costanti.IngressiN and first when the output count did. The
        // badge below is skipped for it, since its order value is -1.
        if (countIng == Costanti.IngressiN) {
            if (groupPosition == datiTemp.size() - 1) {
                layoutBackground.setVisibility(View.GONE);
            } else {
                layoutBackground.setVisibility(View.VISIBLE);
            }
        } else if (countUsc == Costanti.IngressiN) {
            if (groupPosition == 0) {
                layoutBackground.setVisibility(View.GONE);
            } else {
                layoutBackground.setVisibility(View.VISIBLE);
            }
        }

        // Section headers mark the first group and the first output; every other row hides its
        // header.
        if (groupPosition == 0) {
            layoutHeader.setVisibility(View.VISIBLE);
            textHeader.setText(context.getString(R.string.ingressi));
        } else if (groupPosition == firstUscita) {
            layoutHeader.setVisibility(View.VISIBLE);
            textHeader.setText(context.getString(R.string.uscite));
        } else {
            layoutHeader.setVisibility(View.GONE);
        }

        // Add rows appear only while no group is open. The one on the last input offers adding
        // inputs if at least one output exists. The one on the last group offers adding outputs if
        // at least one input exists.
        if (expanded == -1) {

            if (groupPosition == firstUscita - 1) {
                textAdd.setText(context.getString(R.string.addIng));
                if (countUsc > 0)
                    addRow.setVisibility(View.VISIBLE);
            } else if (groupPosition == datiTemp.size() - 1) {
                textAdd.setText(context.getString(R.string.addUsc));
                if (countIng > 0)
                    addRow.setVisibility(View.VISIBLE);
            }
        }

        textTitle.setText(infoIO.getLabel());

        // Metto il listener per i checkbox
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (ProgrammatoreIO.sIstance == null) return;

                // The tag is the group position. Checking adds it to the shared selection list
                // only once, and unchecking removes matching entries.
                Integer tag = (Integer) compoundButton.getTag();
                if (b) {
                    if (!ProgrammatoreIO.sIstance.indexSelected.contains(tag)) {
                        ProgrammatoreIO.sIstance.indexSelected.add(tag);
                    }
                } else {
                    if (ProgrammatoreIO.sIstance.indexSelected.size() > 0) {
                        for (int i = 0; i < ProgrammatoreIO.sIstance.indexSelected.size(); i++) {
                            if (ProgrammatoreIO.sIstance.indexSelected.get(i) == tag) {
                                ProgrammatoreIO.sIstance.indexSelected.remove(i);
                            }
                        }
                    }
                }
            }
        });

        // RIGA DI AGGIUNTA INGRESSO
        addRow.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ProgrammatoreIO.sIstance == null) return;

                // The row works only outside an editing mode. The text on the tapped row decides
                // whether mode 1 (add input) or mode 2 (add output) starts.
                if (ProgrammatoreIO.sIstance.editingMode != 0) return;

                String row = String.valueOf(v.getTag());

                // The row is found again through its string tag so its add label can be read.
                View vista = ProgrammatoreIO.sIstance.expandableListView.findViewWithTag(row);
                TextView textView = (TextView) vista.findViewById(R.id.addrow);
                // MODALITA' AGGIUNTA INGRESSO
                if (textView.getText().toString().equalsIgnoreCase(context.getString(R.string.addIng))) {
                    ProgrammatoreIO.sIstance.editingMode = 1;
                    ProgrammatoreIO.sIstance.textBottom.setText(context.getString(R.string.addIngressoText));
                } else {
                    ProgrammatoreIO.sIstance.editingMode = 2;
                    ProgrammatoreIO.sIstance.textBottom.setText(context.getString(R.string.addUscitaText));
                }
                // Each session starts with an empty selection list, and notifyDataSetChanged
                // redraws every row so the checkboxes and bottom bar appear.
                ProgrammatoreIO.sIstance.indexSelected = new ArrayList<>();
                notifyDataSetChanged();
            }
        });


        // Listener per i bottoni edit
        editBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProgrammatoreIO.sIstance == null) return;

                // isExpanded is the state captured when this row was drawn. The button toggles the
                // group, and expanding it runs onGroupExpanded.
                if (isExpanded) {
                    ProgrammatoreIO.sIstance.expandableListView.collapseGroup(groupPosition);
                } else {
                    ProgrammatoreIO.sIstance.expandableListView.expandGroup(groupPosition);
                }
            }
        });

        // TESTO DELL'ORDINE
        if (layoutBackground.getVisibility() == View.VISIBLE) {
            // The badge shows the order value plus one, so tempOrder 0 reads as 1.
            textBadge.setText(String.valueOf(ProgrammatoreIO.sIstance.tempOrder.get(groupPosition) + 1));
        }

        // MODALITA' DI AGGIUNTA: mostro le checkbox di selezione
        if (ProgrammatoreIO.sIstance.editingMode == 1 || ProgrammatoreIO.sIstance.editingMode == 2) {
            addRow.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            if (groupPosition < firstUscita) {
                if (ProgrammatoreIO.sIstance.editingMode == 2) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            } else {
                if (ProgrammatoreIO.sIstance.editingMode == 1) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }
        }

        // Spazio in fondo all'ultimo elemento della lista
        if (groupPosition == datiTemp.size() - 1 && ProgrammatoreIO.sIstance.editingMode != 0) {
            // The last row gets bottom space, converted from dp to pixels with rounding: 100 dp in
            // an editing mode (density 2 gives 200.5, cast to 200), 50 dp when nothing is
            // expanded, and none otherwise. Every other row is reset to 0 because rows are
            // recycled.
            int dps = (int) (context.getResources().getDisplayMetrics().density * 100 + 0.5f);
            convertView.setPadding(0, 0, 0, dps);
        } else if (groupPosition == datiTemp.size() - 1) {
            if (expanded == -1) {
                int dps = (int) (context.getResources().getDisplayMetrics().density * 50 + 0.5f);
                convertView.setPadding(0, 0, 0, dps);
            } else {
                convertView.setPadding(0, 0, 0, 0);
            }
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    // GLI ID NON SONO STABILI
    @Override
    public boolean hasStableIds() {
        return false;
    }

    // QUANDO VIENE COLLASSATO
    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // The tracker is cleared only when the collapsed group is the open one, so collapsing any
        // other group leaves it unchanged.
        if (expanded == groupPosition) expanded = -1;
    }

    // QUANDO VIENE ESPANSO
    @Override
    public void onGroupExpanded(int groupPosition) {

        super.onGroupExpanded(groupPosition);

        // Opening a group collapses the previously open one, so at most one child panel stays open
        // and the shared widget fields belong to it.
        if (expanded != -1 && groupPosition != expanded) {
            if (ProgrammatoreIO.sIstance != null)
                ProgrammatoreIO.sIstance.expandableListView.collapseGroup(expanded);
        }

        expanded = groupPosition;
    }

    // OPZIONALE PER LA LISTA
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //PER LO SPINNER GESTISCO LA SCHIARITA DEL BOTTONE
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Controllo visibilità dei widget del tipo di uscita
            switch (parent.getId()) {
                // Selections act on the shared widget fields, so they change the most recently
                // built panel. Clip type 1 or 2 shows the output options. Output function 1
                // (pulse) shows the duration row. Clip function 1 enables the checkbox and any
                // other choice dims it. spinner2 and spinner4 changes are ignored.
                case R.id.spinner1:
                    // tipo clip
                    if (pos == 1 || pos == 2) {
                        layoutUscita.setVisibility(View.VISIBLE);
                    } else {
                        layoutUscita.setVisibility(View.GONE);
                    }
                    break;
                case R.id.spinner3:
                    // funz. uscita
                    if (pos == 1) {
                        layoutDurata.setVisibility(View.VISIBLE);
                    } else {
                        layoutDurata.setVisibility(View.GONE);
                    }
                    break;
                case R.id.spinner5:
                    if (pos == 1) {
                        checkBoxClip.setClickable(true);
                        layoutClipSempre.setAlpha(1.0F);
                    } else {
                        checkBoxClip.setClickable(false);
                        layoutClipSempre.setAlpha(0.5F);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * The pulse length in the open output row. An empty field, which the watcher lets the user
     * leave, counts as 1, the lowest length.
     */
    private int durata() {
        return textDurata.getText().toString().isEmpty() ? 1 : Integer.parseInt(textDurata.getText().toString());
    }

    // Funzione che esegue il convalido dei dati e il loro inpacchettamento
    private void salvaDati(final int groupPos, EditText editDescrizione) {

        if (ProgrammatoreIO.sIstance == null) return;

        DatiIO valDati = null;

        // Prendo il riferimento della lista originale delle uscite
        int pos = ProgrammatoreIO.sIstance.tempOrder.get(groupPos);

        // pos is the entry's place in ConnectionThread.datiprog.IO, taken from tempOrder.
        // Positions below firstUscita are inputs, and only their radio choice is read, giving -1
        // when no button is checked.
        if (groupPos < firstUscita) {

            int termLinea;
            if (radio1.isChecked()) {
                termLinea = 0;
            } else if (radio2.isChecked()) {
                termLinea = 1;
            } else if (radio3.isChecked()) {
                termLinea = 2;
            } else {
                termLinea = -1;
            }

            // Inputs are edited in place. Whenever this branch runs, datiTemp is the same list as
            // dati, because the placeholder-first layout has only the untitled placeholder below
            // firstUscita, and that group is never saved.
            valDati = dati.get(groupPos);
            valDati.setLabel(editDescrizione.getText().toString());
            valDati.setTermLinea(termLinea);

        } else {
            // Dati presi
            int funzClip = spinner5.getSelectedItemPosition();
            // Any nonzero spinner position becomes true, so the second choice of each boolean
            // spinner is stored as true.
            boolean statoRiposo = spinner2.getSelectedItemPosition() != 0;
            boolean tipoUscita = spinner3.getSelectedItemPosition() != 0;
            int durata = durata();
            int ingFeed = spinner4.getSelectedItemPosition();

            // Calcolo il tipo clip
            if (funzClip == 1 && checkBoxClip.isChecked()) {
                // For example, spinner5 on its second choice with the checkbox ticked gives
                // funzClip 2; with the box unticked it stays 1.
                funzClip = 2;
            }

            // Costruisco l'oggetto uscita
            valDati = new DatiIO(descAtt.getText().toString(), descDis.getText().toString(),
                    smsAtt.getText().toString(), smsDis.getText().toString(), editDescrizione.getText().toString(),
                    ingFeed, datiTemp.get(groupPos).getTermLinea(), 1, funzClip, durata, spinner.getSelectedItemPosition(),
                    statoRiposo, tipoUscita);

        }

        // The input branch has already changed its entry before this check. The new output object
        // is stored only when the IO list exists. Its dati index is offset by the placeholder:
        // groupPos 3 with datiTemp size 9 and dati size 8 gives 2, and when both names share one
        // list the offset is 0.
        if (ConnectionThread.datiprog.IO == null) return;

        // aggiorno i dati temporanei qualora si torna indietro
        datiTemp.set(groupPos, valDati);
        // Aggiorno i dati dell'oggetto IO (one place behind datiTemp when a placeholder input leads it)
        dati.set(groupPos - datiTemp.size() + dati.size(), valDati);
        // ConnectionThread.datiprog.IO is indexed by the original position pos, not by the group
        // position.
        ConnectionThread.datiprog.IO.set(pos, valDati);
        Toast.makeText(context, context.getString(R.string.paramSaved), Toast.LENGTH_SHORT).show();
    }
}
