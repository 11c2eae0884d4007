/*
 * Converts a device programming image between raw bytes and typed fields. deserialize walks
 * bufferDati from the header onward and fills the objects held here. serialize walks the same
 * sections in the same order to build bufferProg. Both keep a running offset in posizione,
 * advanced by each field's fixed width, so a field added, removed or resized in one method has to
 * be matched in the other. Text fields hold one char per byte, padded with 0xFF. Flags are packed
 * eight per byte, small values share a byte as nibbles, and ports are stored low byte first.
 */
package com.quarara.combiEasy.programmazione;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Holds one programming image in two forms: the raw byte buffers and the decoded fields.
 * bufferDati must be assigned before deserialize or serialize does any work.
 */
public class DatiProg {
	
	/**
	 * Output of serialize, rebuilt on every call with the same length as bufferDati.
	 */
	public byte[] bufferProg;
	/**
	 * Input image read by deserialize. It must extend past the last offset reached, including the
	 * final 100 TrDigCode bytes, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public byte[] bufferDati;
	
	/**
	 * Filled by deserialize from the first PRG_HEAD_SIZE bytes; serialize does not write it back.
	 */
	byte[] HeaderProg;
	/**
	 * One entry per phone number, each holding the number text and the flag arrays for SMS, voice
	 * events and caller-ID output control.
	 */
	public DatiNumeri[] NumTelU;
	/**
	 * Filled with IngressiN entries by the constructor. Both methods index it from 0 to
	 * IngressiN-1, so the list must keep at least that many entries.
	 */
	public ArrayList<DatiIO> IO;
	public String codInst;
	public String codMaster;
	public DatiCodUtente[] codici;
	public DatiOpzioni Opzioni;
	public DatiGsm ParamLinee;
	/**
	 * Two raw bytes passed through unchanged in both directions.
	 */
	public byte[] bProgUtente;
	/**
	 * Sized IngressiN. deserialize fills all of them, and serialize writes the first MAX_SMS.
	 */
	public String[] SMS;
	public DatiProgOrario[] ProgOrario;
	public DatiFestivita[] Festivita;
	public DatiProgTrasmIp ProgTrasmIP;
	public DatiTrasmDigit TrasmDigit;
	/**
	 * One hundred raw bytes copied as-is at the very end of the image by both methods.
	 */
	public byte[] TrDigCode = new byte[100];

	/**
	 * SIM expiry date and time. When null, serialize writes its five bytes as 0xFF.
	 */
	public Date ScadSim;
	public int ScadSimAuto;
	/**
	 * Only the hour and minute of this Date are written or read.
	 */
	public Date OraSmsTest;
	/**
	 * This flag and OraSolare each occupy a four-byte field whose first byte is 1 when true.
	 */
	public boolean OraLegale;
	public boolean OraSolare;
	
	Context ctx;
	
	/**
	 * Creates every array and fills each slot with a default object, so that deserialize and
	 * serialize can index entries without null checks. Both buffers stay null until assigned.
	 */
	public DatiProg(Context context){
		
		ctx = context;
		
		HeaderProg = new byte[Costanti.PRG_HEAD_SIZE];
		NumTelU = new DatiNumeri[Costanti.NumTelN];
		IO = new ArrayList<>();
		codici = new DatiCodUtente[Costanti.MAX_COD_UTENTE];
		SMS = new String[Costanti.IngressiN];
		ProgOrario = new DatiProgOrario[Costanti.ProgrammaN];
		Festivita = new DatiFestivita[Costanti.MAX_FESTIVI];
		codInst = new String();
		codMaster = new String();
		Opzioni = new DatiOpzioni();
		ParamLinee = new DatiGsm();
		bProgUtente = new byte[2];
		ProgTrasmIP = new DatiProgTrasmIp();
		TrasmDigit = new DatiTrasmDigit();
		
		for (int i=0; i<NumTelU.length; i++){
			NumTelU[i] = new DatiNumeri();
		}

        for (int i=0; i<Costanti.IngressiN; i++){
            IO.add(new DatiIO(0));
        }
		for (int i=0; i<codici.length; i++){
			codici[i] = new DatiCodUtente();
		}
		for (int i=0; i<Costanti.IngressiN; i++){
			SMS[i] = new String();
		}
		for (int i=0; i<Costanti.ProgrammaN; i++){
			ProgOrario[i] = new DatiProgOrario();
		}
		for (int i=0; i<Festivita.length; i++){
			Festivita[i] = new DatiFestivita();
		}
		
	}
	
	/**
	 * Returns size chars starting at start, decoded with the platform default charset, after
	 * turning each 0xFF padding byte into a space. Callers trim the result, so the bytes
	 * '1','2',0xFF,0xFF end up as "12". It throws if start+size exceeds b.length.
	 */
	private String replacedString(byte b[], int start, int size){
		
		// Works on a copy so that the padding substitution leaves the caller's buffer unchanged.
		byte[] BA = Arrays.copyOf(b, b.length);
		
		for (int i=start; i<start+size; i++){
			if (BA[i] == -1){
				BA[i] = (byte)' ';
			}
		}
		
		return new String(BA, start, size);
	}
	
	/* Dalla struttura DatiProg compila la variabile bufferProg */
	public void serialize(){

		// Builds a new zero-filled array. It throws NullPointerException if bufferDati was never
		// set. Bytes that no step writes stay zero, including the header region below
		// PRG_HEAD_SIZE.
		bufferProg = new byte[bufferDati.length];
		int posizione = 0;
		
		// Numeri telefonici
		posizione = Costanti.PRG_HEAD_SIZE;
		
		// Each number entry has MAX_DIM_NUMERO text bytes, then the SMS, special SMS and voice
		// bitmaps, then one caller-ID byte.
		for (int i=0; i<Costanti.NumTelN; i++){
			
			// Each text field is first filled with 0xFF, then overwritten from its start. The
			// unused tail stays as padding, and chars keep only their low 8 bits.
			DatiNumeri n = NumTelU[i];
			
			// Num telefonico
			for (int j=0; j<Costanti.MAX_DIM_NUMERO; j++){
				bufferProg[posizione+j] = (byte)0xFF;
			}
			for (int j = 0; j<n.NumTel.length(); j++){	
				bufferProg[posizione+j] = (byte)n.NumTel.charAt(j);
			}
			
			posizione += Costanti.MAX_DIM_NUMERO;
			
			// SMS principali
			for (int j=0; j<Costanti.EVENTI_SMS_BYTE; j++){
				bufferProg[posizione+j] = (byte)0;
			}
			for (int j=0; j<Costanti.MAX_SMS; j++){
				
				// Flag j goes to byte j/8, bit j%8; for example, j=10 sets bit 2 (value 4) of the
				// second byte. Adding works like OR here because the bytes were just zeroed and
				// each bit is added once.
				int bN = j / 8;
				int bIdx = j % 8;
				
				if (n.chkSms[j] == true) {
					bufferProg[bN+posizione] += (1 << bIdx);
				}
			}
			
			posizione += Costanti.EVENTI_SMS_BYTE;
			
			// SMS speciali
			for (int j=0; j<Costanti.SMS_SPECIALI_BYTE; j++){
				bufferProg[posizione+j] = (byte)0;
			}
			for (int j=0; j<Costanti.MAX_SMS_SPECIALI; j++){
				
				int bN = j / 8;
				int bIdx = j % 8;
				
				// The special SMS flags sit in chkSms right after the MAX_SMS main flags.
				if (n.chkSms[j+Costanti.MAX_SMS] == true) {
					bufferProg[bN+posizione] += (1 << bIdx);
				}
			}	
				
			posizione += Costanti.SMS_SPECIALI_BYTE;
			
			// Eventi fonia
			for (int j=0; j<Costanti.EVENTI_FONIA_BYTE; j++){
				bufferProg[posizione+j] = (byte)0;
			}
			for (int j=0; j<Costanti.MAX_EVENTI; j++){
				
				int bN = j / 8;
				int bIdx = j % 8;
				
				if (n.chkFonia[j] == true) {
					bufferProg[bN+posizione] += (1 << bIdx);
				}
			}
			
			posizione += Costanti.EVENTI_FONIA_BYTE;
			
			// Clip
			bufferProg[posizione] = (byte)0;
			// Bit 0 comes from bClipU_AR[0]. Output j is shifted one place up, so bClipU_AR[1]
			// sets bit 1 (value 2).
			if (n.bClipU_AR[0] == true)
				bufferProg[posizione] += 1;
			
			for (int j=0; j<Costanti.MAX_USCITE; j++){
				
				int bN = j / 8;
				int bIdx = j % 8;
				
				if (n.bClipU_AR[j+1] == true) {
					bufferProg[bN+posizione] += (1 << (bIdx+1));
				}
			}
			
			posizione += 1;
		}
		
		// Ingressi I/O
        for (int i = 0; i < Costanti.IngressiN; i++) {

            // Modalita'
            DatiIO ing = IO.get(i);
            // Only the low nibble of the mode is kept.
            bufferProg[posizione] = (byte)(ing.getOpMode() & 0x0F);

            posizione += 1;

            // Descrizione
            for (int j = 0; j < Costanti.MAX_DIM_LABEL_ING; j++) {
                bufferProg[j + posizione] = (byte) 0xFF;
            }
            for (int j = 0; j < ing.getLabel().length(); j++) {
                bufferProg[j + posizione] = (byte) ing.getLabel().charAt(j);
            }

            posizione += Costanti.MAX_DIM_LABEL_ING;


            // Termini linea
            bufferProg[posizione] = (byte)(ing.getTermLinea() & 0x0F);

            posizione += 1;


            // Ingressi feed | Stato a riposo | Tipo uscita | Funzione clip
            bufferProg[posizione] = (byte)ing.getIngFeed();

            if (ing.statoRiposo == true) {
                bufferProg[posizione] |= (byte)0x10;
            }
            if (ing.tipoUscita == true) {
                bufferProg[posizione] |= (byte)0x20;
            }

            // FunzClip values other than 1 and 2 set neither of the two top bits.
            if (ing.getFunzClip() == 1)
                bufferProg[posizione] |= (byte)0x40;

            if (ing.getFunzClip() == 2)
                bufferProg[posizione] |= (byte)0x80;


            posizione += 1;


            // Durata impulso per le uscite
            bufferProg[posizione] = (byte)ing.getDurImp();

            posizione += 1;


            // Tipo via
            bufferProg[posizione] = (byte)ing.getType();

            posizione += 1;


            // Comandi attivazione allarme via SMS
                for (int j = 0; j < Costanti.MsgSmsDSize; j++) {
                    // The activation and deactivation commands are MsgSmsDSize bytes each. The two
                    // radio-code messages below are MsgSmsCSize bytes each.
                    bufferProg[j + posizione] = (byte) 0xFF;
                }
                for (int j = 0; j < ing.getComAtt().length(); j++) {
                    bufferProg[j + posizione] = (byte) ing.getComAtt().charAt(j);
                }

                posizione += Costanti.MsgSmsDSize;


            // Comandi disattivazione allarme via SMS
                for (int j = 0; j < Costanti.MsgSmsDSize; j++) {
                    bufferProg[j + posizione] = (byte) 0xFF;
                }
                for (int j = 0; j < ing.getComDisatt().length(); j++) {
                    bufferProg[j + posizione] = (byte) ing.getComDisatt().charAt(j);
                }

                posizione += Costanti.MsgSmsDSize;


            // Messaggio SMS codici utente RADIO associato al comando di attivazione
                for (int j = 0; j < Costanti.MsgSmsCSize; j++) {
                    bufferProg[j + posizione] = (byte) 0xFF;
                }
                for (int j = 0; j < ing.getSmsCodAtt().length(); j++) {
                    bufferProg[j + posizione] = (byte) ing.getSmsCodAtt().charAt(j);
                }

                posizione += Costanti.MsgSmsCSize;


            // Messaggio SMS codici utente RADIO associato al comando di disattivazione
                for (int j = 0; j < Costanti.MsgSmsCSize; j++) {
                    bufferProg[j + posizione] = (byte) 0xFF;
                }
                for (int j = 0; j < ing.getSmsCodDisatt().length(); j++) {
                    bufferProg[j + posizione] = (byte) ing.getSmsCodDisatt().charAt(j);
                }

                posizione += Costanti.MsgSmsCSize;

        }
		
		// Codice dell'installatore
        for (int i = 0; i < 6; i++) {
            // Installer and master codes are fixed 6-byte fields, padded with 0xFF.
            bufferProg[i + posizione] = (byte) 0xFF;
        }

		for (int i=0; i<codInst.length(); i++){
			bufferProg[i+posizione] = (byte)codInst.charAt(i);
		}
		posizione+= 6;
		
		// Codice master
		for (int i=0; i<6; i++){
			bufferProg[i+posizione] = (byte)0xFF;
		}
		for (int i=0; i<codMaster.length(); i++){
			bufferProg[i+posizione] = (byte)codMaster.charAt(i);
		}

		posizione+= 6;


		// Lista codici utente
		for(int i=0; i<Costanti.MAX_COD_UTENTE; i++){
			
			// Each user code takes LblCodeSize label bytes, one command byte and a 6-byte code,
			// matching deserialize's LblCodeSize + 7 step.
			DatiCodUtente cod = codici[i];
			
			// Nome
			for (int j=0; j<Costanti.LblCodeSize; j++){
				bufferProg[j+posizione] = (byte)0xFF;
			}
			for (int j=0; j<cod.getName().length(); j++){
				bufferProg[j+posizione] = (byte)cod.getName().charAt(j);
			}
			
			posizione += Costanti.LblCodeSize;
			
			// Selezione comandi
			for (int j=0; j<Costanti.MAX_USCITE; j++){
				
				int bN = j / 8;
				int bIdx = j % 8;
				
				// Outputs set the low bits of the command byte, and the temporary flag adds 64
				// (bit 6) to the same byte.
				if (cod.getComandi()[j] == true){
					bufferProg[bN+posizione] += (1 << bIdx);
				}
			}
			
			// Modo temporaneo
			if (cod.getTemporaneo() == true) {
				bufferProg[posizione] += 64;
			}
			
			posizione += 1;


			// Codice
			for (int j=0; j<6; j++){
				bufferProg[j+posizione] = (byte)0xFF;
			}
			for (int j=0; j<cod.getCode().length(); j++){
				bufferProg[j+posizione] = (byte)cod.getCode().charAt(j);
			}
			posizione += 6;
		}
		
		// Opzioni
		bufferProg[posizione] = (byte)(Opzioni.NumChiam & 0x0F);		// LSNibble
		bufferProg[posizione] |= (byte)((Opzioni.RipMess & 0x0F)<<4);		// MSNibble
		
		posizione += 1;
		bufferProg[posizione] = (byte)(Opzioni.NumSms & 0x0F);
		
		posizione += 1;
		bufferProg[posizione] = (byte)Opzioni.RitChiam;
		
		posizione += 1;
		
		// Bit 0 is set when NumCifreCod is 1 and bit 1 for BlkIngre4. Bits 2-4 and 5-7 take the
		// two three-bit key options, so TastAntirap 2 and TastSoccMed 1 give 0x28.
		bufferProg[posizione] = 0;
		if (Opzioni.NumCifreCod == 1){
			bufferProg[posizione] += 1;
		}
		if (Opzioni.BlkIngre4 == true) {
			bufferProg[posizione] += 2;
		}
		
		bufferProg[posizione] |= (byte)(Opzioni.TastAntirap << 2);
		bufferProg[posizione] |= (byte)(Opzioni.TastSoccMed << 5);
		
		posizione += 1;
		// The byte is still zero, so ORing stores just the language nibble.
		bufferProg[posizione] |= (byte)(Opzioni.Lingua & 0x0F);
		
		posizione += 1;
		bufferProg[posizione] = (byte)ParamLinee.RitGsm;
		
		posizione += 1;
		// Bit 0 is the buzzer and bit 1 the residual-credit switch, with the credit value in bits
		// 2-7. When the buzzer is off, the byte relies on its initial zero.
		if (ParamLinee.BuzzerON == true) {
			bufferProg[posizione] = 1;
		}
		if (ParamLinee.AbCredRes == true) {
			bufferProg[posizione] += 2;
		}
		
		bufferProg[posizione] |= (byte)(ParamLinee.ValCredRes << 2);
		
		posizione += 1;
		for (int i=0; i<Costanti.MAX_DIM_NUMERO; i++){
			bufferProg[i+posizione] = (byte)0xFF;
		}
		for (int i=0; i<ParamLinee.nMultiCtrl.length(); i++){
			bufferProg[i+posizione] = (byte)ParamLinee.nMultiCtrl.charAt(i);
		}
		
		posizione += Costanti.MAX_DIM_NUMERO;
		// International prefix, a fixed 3-byte text field.
		for (int i=0; i<3; i++){
			bufferProg[i+posizione] = (byte)0xFF;
		}
		for (int i=0; i<ParamLinee.prefInt.length(); i++){
			bufferProg[i+posizione] = (byte)ParamLinee.prefInt.charAt(i);
		}
		
		posizione += 3;
		
		//Se la data della scadenza non e' mai stata inviata nel Master
		bufferProg[posizione] = (byte)0xFF;
		bufferProg[posizione+1] = (byte)0xFF;
		bufferProg[posizione+2] = (byte)0xFF;
		bufferProg[posizione+3] = (byte)0xFF;
		bufferProg[posizione+4] = (byte)0xFF;

		// The five bytes are day, month, year minus 2000, hour and minute. They are preset to 0xFF
		// above, so a null date reads as unset.
		if (ScadSim != null) {

            // The calendar uses the default time zone, the same one deserialize uses to rebuild
            // the Date.
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTime(ScadSim);

            int day = cal.get(Calendar.DAY_OF_MONTH);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1; // Nel Master il mese parte da 1
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);

            bufferProg[posizione] = (byte) day;
            bufferProg[posizione + 1] = (byte) month;

            // Only years 2001 to 2099 are stored as an offset; for example, 2025 becomes 25, while
            // 2100 or 1999 becomes 20.
            if (year > 2000 && year < 2100) {
                year = year - 2000;
            } else {
                year = 20; // Valore di default 2020
            }

            bufferProg[posizione + 2] = (byte) year;
            bufferProg[posizione + 3] = (byte) hour;
            bufferProg[posizione + 4] = (byte) minute;
		}
		
		posizione += 5;
		// Scadenza automatica della SIM
		bufferProg[posizione] = (byte)ScadSimAuto;
		
		posizione += 1;
		// Ora SMS di test
		if (this.OraSmsTest != null){
			// Uses the local-time hour and minute. A null time writes 0xFF 0xFF, which deserialize
			// reads back as null.
			bufferProg[posizione] = (byte)OraSmsTest.getHours();
			bufferProg[posizione+1] = (byte)OraSmsTest.getMinutes();
		} else {

				bufferProg[posizione] = (byte)0xFF;
				bufferProg[posizione+1] = (byte)0xFF;
	
		}
		
		posizione += 2;
		// Corregge ora legale
		for (int i=0; i<4; i++)
			bufferProg[posizione+i] = 0;
		
		// Only the first of the four bytes carries the flag; the other three stay zero.
		if (OraLegale == true)
			bufferProg[posizione] = 1;
		
		posizione += 4;
		for (int i=0; i<4; i++)
			bufferProg[posizione+i] = 0;
		
		if (OraSolare == true)
			bufferProg[posizione] = 1;
		
		posizione += 4;
		// Programmazione utente
		bufferProg[posizione] = bProgUtente[0];
		bufferProg[posizione+1] = bProgUtente[1];
		
		posizione += 2;
		// Configurazioni SMS
		for (int i=0; i<Costanti.MAX_SMS; i++){
			// Each message takes MsgSmsSize bytes, 0xFF-padded.
			for (int j=0; j<Costanti.MsgSmsSize; j++){
				bufferProg[j+posizione] = (byte)0xFF;
			}
			for (int j=0; j<SMS[i].length(); j++){
				bufferProg[j+posizione] = (byte)SMS[i].charAt(j);
			}
			
			posizione += Costanti.MsgSmsSize;
		}
		
		// Programmazione orari
		for( int i=0; i<Costanti.MAX_PROG_ORARIO; i++){
			
			// Each time program has a label, one day byte, MAX_PROGRAMMI slots of 8 bytes (time 2,
			// activity 1, parameter 1, code mask 4) and FESTIVI_BYTE holiday bytes.
			DatiProgOrario p = ProgOrario[i];
			
			// Label
			for (int j=0; j<Costanti.LblProgSize; j++){
				bufferProg[j+posizione] = (byte)0xFF;
			}
			for (int j=0; j<p.getLabel().length(); j++){
				bufferProg[j+posizione] = (byte)p.getLabel().charAt(j);
			}
			
			posizione += Costanti.LblProgSize;

			// Giorni della settimana
			bufferProg[posizione] = 0;
			// Days set bits 0-6 and the enable flag adds 128 (bit 7), which the compound
			// assignment wraps into the byte. Days 0 and 2 with the program on give 0x85.
			for(int k=0; k<7; k++){
				if (p.getGiorniSett()[k] == true) {
					bufferProg[posizione] += (1 << k);
				}
			}

			// Programma attivo
			if(p.getProgOn() == true){
				bufferProg[posizione] += 128;
			}

			posizione += 1;
			// Programmi
			for (int j=0; j<Costanti.MAX_PROGRAMMI; j++){
				
				DatiProgramma pr = p.getProgramma()[j];
				
				// Orario
				bufferProg[posizione] = (byte)0xFF;
				bufferProg[posizione+1] = (byte)0xFF;

				// Without a time, the slot keeps 0xFF 0xFF.
				if (pr.getOraProg() != null) {
					bufferProg[posizione] = (byte) pr.getOraProg().getHours();
					bufferProg[posizione + 1] = (byte) pr.getOraProg().getMinutes();
				}

				posizione +=2;
				
				// Attivita
				bufferProg[posizione] = (byte)pr.getAttivita();
				posizione +=1;

				// Parametro
				bufferProg[posizione] = 0;
				// Activities 1 and 2 store the output number minus one, so output 3 is written as
				// 2 and deserialize adds the 1 back. Values above MAX_USCITE are written as 0.
				if (pr.getAttivita()==1 || pr.getAttivita()==2){
					if (pr.getParamCommand() <= Costanti.MAX_USCITE)
						bufferProg[posizione] = (byte) (pr.getParamCommand() - 1);
					else
						bufferProg[posizione] = 0x00;
				}
				posizione += 1;
				bufferProg[posizione] = 0;
				bufferProg[posizione+1] = 0;
				bufferProg[posizione+2] = 0;
				bufferProg[posizione+3] = 0;
				
				// Activities 3 and 4 fill the four-byte code mask, eight codes per byte. Every
				// other activity leaves it zero.
				if (pr.getAttivita()==3 || pr.getAttivita()==4){
					
					// Codici associati ai programmi
					for (int k=0; k<Costanti.MAX_COD_UTENTE; k++){
						
						int bN = k / 8;
						int bIdx = k % 8;
						
						if (pr.getParamCode()[k] == true){
							bufferProg[bN+posizione] += (1 << bIdx);
						}
					}
				}
				posizione += 4;				
			}
			
			// Festività
			for (int j=0; j<Costanti.FESTIVI_BYTE; j++){
				// The holiday mask follows the same bit j%8 of byte j/8 scheme.
				bufferProg[j+posizione] = 0;
			}
			
			for(int j=0; j<Costanti.MAX_FESTIVI; j++){
				
				int bN = j / 8;
				int bIdx = j % 8;
				
				if (p.getFestivi()[j] == true){
					bufferProg[bN+posizione] += (1 << bIdx);
				}
			}
			posizione += Costanti.FESTIVI_BYTE;
		}
		
		// Festività speciali
		for (int i=0; i<Costanti.MAX_FESTIVI; i++){
			
			// Each holiday has a label and four bytes: start day, start month, end day, end month.
			// No year is stored.
			DatiFestivita fes = Festivita[i];
			
			// Label
			for (int j=0; j<Costanti.LblProgSize; j++){
				bufferProg[j+posizione] = (byte)0xFF;
			}
			for (int j=0; j<fes.getLabel().length(); j++){
				bufferProg[j+posizione] = (byte)fes.getLabel().charAt(j);
			}
			
			posizione +=Costanti.LblProgSize;
			
			// A date not set stays 0xFF, which deserialize reads as no date.
			for (int j=0; j<4; j++){
				bufferProg[j+posizione] = (byte)0xFF;
			}
			
			// Data inizio
			if (fes.getDataInizio() != null) {

				// DateFormat returns the two-digit day and the 1-based month as text, which is
				// parsed back to int; 25 December gives 25 and 12.
				int dayInizioFestivi = Integer.valueOf((String) DateFormat.format("dd", fes.getDataInizio()));
				int monthInizioFestivi = Integer.valueOf((String) DateFormat.format("MM", fes.getDataInizio()));

				bufferProg[posizione] = (byte) dayInizioFestivi;
				bufferProg[posizione + 1] = (byte) monthInizioFestivi;
			}
			
			// Data fine
			if (fes.getDataFine() != null){
				int dayFinetFestivi = Integer.valueOf((String) DateFormat.format("dd", fes.getDataFine()));
				int monthFinetFestivi = Integer.valueOf((String) DateFormat.format("MM", fes.getDataFine()));

				bufferProg[posizione + 2] = (byte) dayFinetFestivi;
				bufferProg[posizione + 3] = (byte) monthFinetFestivi;
			}
			
			posizione += 4;
		}
		
		// Trasmissione IP
		// APN
		for(int i=0; i<Costanti.LEN_IP_ADDRESS; i++){
			bufferProg[i+posizione] = (byte)0xFF;
		}
		// The APN is written in a LEN_IP_ADDRESS-byte field.
		for (int i=0; i<ProgTrasmIP.getAPN().length(); i++){
			bufferProg[i+posizione] = (byte)ProgTrasmIP.getAPN().charAt(i);
		}
		
		posizione += Costanti.LEN_IP_ADDRESS;
		
		// Porta e indirizzo IP principale Cloud

		// La porta 2950 viene sostituita con la 2901
		if (ProgTrasmIP.getCloudEndPoint()[0].getPorta() == 2950){
			// This also changes the stored endpoint, so serialize has a side effect on
			// ProgTrasmIP.
			ProgTrasmIP.getCloudEndPoint()[0].setPorta(2901);
		}

		// Ports are stored low byte first; 2901 is written as 85 then 11, because 11*256 + 85 =
		// 2901.
		bufferProg[posizione] = (byte)(ProgTrasmIP.getCloudEndPoint()[0].getPorta() % 256);
		bufferProg[posizione+1] = (byte)(ProgTrasmIP.getCloudEndPoint()[0].getPorta() / 256);
		
		posizione += 2;

		for(int i=0; i<Costanti.LEN_IP_ADDRESS; i++){
			bufferProg[i+posizione] = (byte)0xFF;
		}
		for (int i=0; i<ProgTrasmIP.getCloudEndPoint()[0].getIndirizzoIP().length(); i++){
			bufferProg[i+posizione] = (byte)ProgTrasmIP.getCloudEndPoint()[0].getIndirizzoIP().charAt(i);
		}

		posizione += Costanti.LEN_IP_ADDRESS;

		// Porta e indirizzo IP alternativo
		bufferProg[posizione] = (byte)0xFF;
		// The alternate endpoint is always written as 0xFF port and address, and deserialize skips
		// it.
		bufferProg[posizione+1] = (byte)0xFF;

		posizione += 2;

		for(int i=0; i<Costanti.LEN_IP_ADDRESS; i++){
			bufferProg[i+posizione] = (byte)0xFF;
		}
		posizione += Costanti.LEN_IP_ADDRESS;

		// Connessione Cloud
		bufferProg[posizione] = (byte)ProgTrasmIP.getCloudConn();
		
		posizione += 1;


		// Password di accesso Cloud
		for(int i=0; i<Costanti.LEN_PWD_CLOUD; i++){
			bufferProg[i+posizione] = (byte)0xFF;
		}
		for (int i=0; i<ProgTrasmIP.getPwdCloud().length(); i++){
			bufferProg[i+posizione] = (byte)ProgTrasmIP.getPwdCloud().charAt(i);
		}

		posizione += Costanti.LEN_PWD_CLOUD;


		// Password tecnico
		for(int i=0; i<Costanti.LEN_PWD_CLOUD; i++){
			bufferProg[i+posizione] = (byte)0xFF;
		}
		for (int i=0; i<ProgTrasmIP.getPwdTecCloud().length(); i++){
			bufferProg[i+posizione] = (byte)ProgTrasmIP.getPwdTecCloud().charAt(i);
		}

		posizione += Costanti.LEN_PWD_CLOUD;


		// Ritardo fonia avvenuta trasmissione Cloud
		bufferProg[posizione] = (byte)ProgTrasmIP.getRitardoFonia();

		posizione += 1;
		
		// Disconetti cloud
		bufferProg[posizione] = 0;

		// The disconnect byte is always written as 0. deserialize reads its bit 0.
		posizione += 1;

		// Timeout del Cloud
		bufferProg[posizione] = (byte)ProgTrasmIP.getCloudRitardoTimeout();

		posizione += 1;

		// Indirizzi ausiliari
		for(int i=0; i<Costanti.MAX_CENTRO_IP; i++){

			// Each of the MAX_CENTRO_IP auxiliary endpoints takes a two-byte little-endian port
			// and a LEN_IP_ADDRESS-byte address.
			bufferProg[posizione] = (byte)(ProgTrasmIP.getIPEndPointDummy()[i].getPorta() % 256);
			bufferProg[posizione+1] = (byte)(ProgTrasmIP.getIPEndPointDummy()[i].getPorta() / 256);

			posizione += 2;

			for(int j=0; j<Costanti.LEN_IP_ADDRESS; j++) {
				bufferProg[j + posizione] = (byte) 0xFF;
			}
			for (int j=0; j<ProgTrasmIP.getIPEndPointDummy()[i].getIndirizzoIP().length(); j++){
				bufferProg[j+posizione] = (byte)ProgTrasmIP.getIPEndPointDummy()[i].getIndirizzoIP().charAt(j);
			}

			posizione += Costanti.LEN_IP_ADDRESS;
		}
		
		// Trasmissione digitale codici allarme
		
		// Codice periferica
		for(int i=0; i<3; i++){
			bufferProg[i+posizione] = (byte)0xFF;
		}
		// Six hex digits are packed two per byte, high nibble first, so "12AB3F" gives 0x12, 0xAB,
		// 0x3F. A non-empty code needs at least six chars. An empty code leaves the three 0xFF
		// bytes.
		if(TrasmDigit.getCodicePeriferica().length()>0){
			
			for (int k=0; k<3; k++){	
				// The shifted high digit is cast to a byte before the low digit is added; 'A' and
				// 'B' give (byte)160 + 11, which is 0xAB.
				bufferProg[posizione+k] = (byte)(CharToByte(TrasmDigit.getCodicePeriferica().charAt(k*2)) << 4);
				bufferProg[posizione+k] += CharToByte(TrasmDigit.getCodicePeriferica().charAt(k*2 + 1));
			}
		
		}
		
		posizione += 3;
				
		// Dati interrogazione remota 
		// Dati Modem 
		bufferProg[posizione] = (byte)(TrasmDigit.getTentativiChiamateDati() & 0x0F);
		bufferProg[posizione] |= (byte)((TrasmDigit.getFormatoDati() & 0x0F) << 4);
		
		posizione += 1;
		
		// Formato digitale
		bufferProg[posizione] = 0;

		// The timestamp (bit 2) and SiaIP (bit 3) flags are written only for formats 3 and 4; any
		// other format leaves the byte zero.
		if (TrasmDigit.getFormatoDati() == 3 || TrasmDigit.getFormatoDati() == 4){
			
			if (TrasmDigit.TimeStamp == true){
				bufferProg[posizione] += 4;
			}

			// Proprietario
			
			if (TrasmDigit.getSiaIP() == 1){
				bufferProg[posizione] += 8;
			}
		}
			
		posizione += 1;
			
		// Intervallo tra test periodici
		bufferProg[posizione] = (byte)(TrasmDigit.getIntervalloTestPeriodico() / 5);
		
		// This skips the interval byte just written plus four number-sized fields that stay zero.
		// The interval is stored in steps of 5 by integer division, so 17 becomes 3 and reads back
		// as 15.
		posizione += 1 + Costanti.MAX_DIM_NUMERO * 4;
		
		// Numeri di telefono composizione dati interrogazione remota
		for (int i=0; i<Costanti.MAX_NUMERI_INTERROGAZIONE_REM; i++){
			for (int j=0; j<Costanti.MAX_DIM_NUMERO; j++){
				bufferProg[j+posizione] = (byte)0xFF;
			}
			for (int j = 0; j<TrasmDigit.getNumTelIntRm()[i].length(); j++){	
				bufferProg[posizione+j] = (byte)TrasmDigit.getNumTelIntRm()[i].charAt(j);
			}
			posizione += Costanti.MAX_DIM_NUMERO;
		}
		
		// Numero teleallarme
		for (int j=0; j<Costanti.MAX_DIM_NUMERO; j++){
			bufferProg[j+posizione] = (byte)0xFF;
		}
		// The alarm-phone field is always written as 0xFF padding.
		posizione += Costanti.MAX_DIM_NUMERO;

		// Codici allarme
		
		// Allarme ingressi
		for (int j=0; j<Costanti.ZONE_BYTE; j++){
			bufferProg[posizione+j] = 0;
		}
		for (int j=0; j<Costanti.MAX_ZONE; j++){
			
			// Zone j sets bit j%8 of byte j/8 in a ZONE_BYTE-wide mask.
			int bN = j / 8;
			int bIdx = j % 8;
			
			if (TrasmDigit.getCodiciAllarme().getAllarmeIngresso()[j] == true){
				bufferProg[bN+posizione] += (1 << bIdx);
			}
		}
		
		posizione += Costanti.ZONE_BYTE;
		
		// Inserimento area
		for (int j=0; j<Costanti.ZONE_BYTE; j++){
			bufferProg[posizione+j] = 0;
		}
		for (int j=0; j<Costanti.MAX_ZONE; j++){
			
			int bN = j / 8;
			int bIdx = j % 8;
			
			if (TrasmDigit.getCodiciAllarme().getInsArea()[j] == true){
				bufferProg[bN+posizione] += (1 << bIdx);
			}
		}
		
		posizione += Costanti.ZONE_BYTE;

		// Inserimento totale, Batteria scarica, Test periodico
		bufferProg[posizione] = 0;

		// Bit 0 is total arming, bit 1 low battery and bit 4 the periodic test. Bits 2 and 3,
		// which deserialize reads as separate flags, are written as zero.
		if (TrasmDigit.getCodiciAllarme().isInsTot() == true){
			bufferProg[posizione] += 1;
		}

		if (TrasmDigit.getCodiciAllarme().isBatteriaScarica() == true){
			bufferProg[posizione] += 2;
		}
		
		if (TrasmDigit.getCodiciAllarme().isTestPeriodico() == true){
			bufferProg[posizione] += 16;
		}
		
		// This advances two bytes, so the byte after the flags stays zero; the restore block below
		// advances only one.
		posizione += 2;
		
		// Allarme ripristino
		for (int j=0; j<Costanti.ZONE_BYTE; j++){
			bufferProg[posizione+j] = 0;
		}
		for (int j=0; j<Costanti.MAX_ZONE; j++){
			
			int bN = j / 8;
			int bIdx = j % 8;
			
			if (TrasmDigit.getCodiciRipristino().getAllarmeIngresso()[j] == true){
				bufferProg[bN+posizione] += (1 << bIdx);
			}
		}
		
		posizione += Costanti.ZONE_BYTE;
		
		// Inserimento area
		for (int j=0; j<Costanti.ZONE_BYTE; j++){
			bufferProg[posizione+j] = 0;
		}
		for (int j=0; j<Costanti.MAX_ZONE; j++){
			
			int bN = j / 8;
			int bIdx = j % 8;
			
			if (TrasmDigit.getCodiciRipristino().getInsArea()[j] == true){
				bufferProg[bN+posizione] += (1 << bIdx);
			}
		}
		
		posizione += Costanti.ZONE_BYTE;

		// Inserimento totale, Batteria scarica, Test periodico
		bufferProg[posizione] = 0;

		if (TrasmDigit.getCodiciRipristino().isInsTot() == true){
			bufferProg[posizione] += 1;
		}

		if (TrasmDigit.getCodiciRipristino().isBatteriaScarica() == true){
			bufferProg[posizione] += 2;
		}
		
		if (TrasmDigit.getCodiciRipristino().isTestPeriodico() == true){
			bufferProg[posizione] += 16;
		}
		
		posizione += 1;

		// TrDigCode is placed after the last field, unchanged. bufferProg must have at least 100
		// bytes left from this offset.
		System.arraycopy(TrDigCode, 0, bufferProg, posizione, TrDigCode.length);
		
	}

	/* Converte una cifra esadecimale nel suo valore; 15 se non valida */
	public static byte CharToByte(char c){
		
		// The table holds only uppercase hex digits, so 'B' maps to 11 while 'b' falls into the
		// default and gives 15. The table is rebuilt on every call.
		Hashtable hHex = new Hashtable();
		hHex.put('0', 0);
		hHex.put('1', 1);
		hHex.put('2', 2);
		hHex.put('3', 3);
		hHex.put('4', 4);
		hHex.put('5', 5);
		hHex.put('6', 6);
		hHex.put('7', 7);
		hHex.put('8', 8);
		hHex.put('9', 9);
		hHex.put('A', 10);
		hHex.put('B', 11);
		hHex.put('C', 12);
		hHex.put('D', 13);
		hHex.put('E', 14);
		hHex.put('F', 15);
	
		// containsKey and get box the char to a Character key, matching the autoboxed keys put
		// above.
		if (hHex.containsKey(c))
			return (byte)(int)(Integer)hHex.get(c);
		else
			return 15;
	}

	/* Dalla variabile bufferDati compila la struttura DatiProg */
	public void deserialize(){
		
		// Leaves every field unchanged when there is no input.
		if (bufferDati == null) return;

		// Header
		for(int i=0; i<Costanti.PRG_HEAD_SIZE; i++){
			// The header bytes are only stored, not decoded.
			HeaderProg[i] = bufferDati[i];
		}
		
		int posizione = Costanti.PRG_HEAD_SIZE;
		
		// Numeri telefonici
		for(int i=0; i<Costanti.NumTelN; i++){
			
			// Each number entry is read as NumTelSize text bytes, two SMS bytes, one voice byte
			// and one caller-ID byte.
			NumTelU[i].NumTel = replacedString(bufferDati, posizione, Costanti.NumTelSize);
			NumTelU[i].NumTel = NumTelU[i].NumTel.trim();
						
			byte[] sms1 = {
					bufferDati[posizione + Costanti.NumTelSize],
					bufferDati[(posizione + Costanti.NumTelSize + 1)]};
			
			// Bits 0-5 of the first SMS byte map to chkSms[0..5]; for example, 0x21 sets entries 0
			// and 5.
			NumTelU[i].chkSms[0]  = (sms1[0] & 0x01) != 0;
			NumTelU[i].chkSms[1]  = (sms1[0] & 0x02) != 0;
			NumTelU[i].chkSms[2]  = (sms1[0] & 0x04) != 0;
			NumTelU[i].chkSms[3]  = (sms1[0] & 0x08) != 0;
			NumTelU[i].chkSms[4]  = (sms1[0] & 0x10) != 0;
			NumTelU[i].chkSms[5]  = (sms1[0] & 0x20) != 0;
			
			// Bits 0-3 of the second byte map to chkSms[6..9].
			NumTelU[i].chkSms[6]  = (sms1[1] & 0x01) != 0;
			NumTelU[i].chkSms[7]  = (sms1[1] & 0x02) != 0;
			NumTelU[i].chkSms[8]  = (sms1[1] & 0x04) != 0;
			NumTelU[i].chkSms[9]  = (sms1[1] & 0x08) != 0;
			
			byte fonia = bufferDati[posizione + Costanti.NumTelSize + 2];
			
			// Bits 0-6 of the voice byte map to the seven voice-event flags.
			NumTelU[i].chkFonia[0]  = (fonia & 0x01) != 0;
			NumTelU[i].chkFonia[1]  = (fonia & 0x02) != 0;
			NumTelU[i].chkFonia[2]  = (fonia & 0x04) != 0;
			NumTelU[i].chkFonia[3]  = (fonia & 0x08) != 0;
			NumTelU[i].chkFonia[4]  = (fonia & 0x10) != 0;
			NumTelU[i].chkFonia[5]  = (fonia & 0x20) != 0;
			NumTelU[i].chkFonia[6]  = (fonia & 0x40) != 0;
			
			byte Clip = bufferDati[posizione + Costanti.NumTelSize + 3];
			
			
			// Bit 0 is the general flag and bits 1-6 are the per-output flags, matching
			// serialize's shift by one.
			NumTelU[i].bClipU_AR[0]  = (Clip & 0x01) != 0;
			NumTelU[i].bClipU_AR[1]  = (Clip & 0x02) != 0;
			NumTelU[i].bClipU_AR[2]  = (Clip & 0x04) != 0;
			NumTelU[i].bClipU_AR[3]  = (Clip & 0x08) != 0;
			NumTelU[i].bClipU_AR[4]  = (Clip & 0x10) != 0;
			NumTelU[i].bClipU_AR[5]  = (Clip & 0x20) != 0;
			NumTelU[i].bClipU_AR[6]  = (Clip & 0x40) != 0;
			
			posizione += (Costanti.NumTelSize + 4);
		}
		
		// Ingressi I/O
        for (int i = 0; i < Costanti.IngressiN; i++) {

            // Modalita'
            IO.get(i).OpMode = (int)bufferDati[posizione] & 0x01;

            // Only bit 0 of the mode byte is kept above, so OpMode reads back as 0 or 1.
            posizione += 1;

            // Descrizione
            IO.get(i).Label = replacedString(bufferDati, posizione, Costanti.LblIngrSize);
            IO.get(i).Label = IO.get(i).Label.trim();

            posizione += Costanti.LblIngrSize;


            // Termini linea
            IO.get(i).TermLinea = (int) bufferDati[posizione] & 0xFF;

            posizione += 1;

            // Ingressi
            byte ingFeed = bufferDati[posizione];
            // This unpacks the byte built by serialize. For example, 0x93 gives ingFeed 3,
            // statoRiposo true, tipoUscita false and FunzClip 2. The right shift sign-extends, so
            // the 0x03 mask is needed.
            IO.get(i).ingFeed = (int) ingFeed & 0x0F;
            IO.get(i).statoRiposo = (ingFeed & 0x10) != 0;
            IO.get(i).tipoUscita = (ingFeed & 0x20) != 0;
            IO.get(i).FunzClip = (ingFeed >> 6) & 0x03;

            posizione += 1;

            // Durata impulso per le uscite
            IO.get(i).DurImp = (int)bufferDati[posizione] & 0xFF;

            posizione += 1;

            // Tipo via
            IO.get(i).Type = (int)bufferDati[posizione] & 0xFF;

            posizione += 1;

            // Comandi attivazione allarme via SMS
            IO.get(i).ComAtt = replacedString(bufferDati, posizione, Costanti.MsgSmsDSize);
            IO.get(i).ComAtt = IO.get(i).ComAtt.trim();

            posizione += Costanti.MsgSmsDSize;

            // Comandi disattivazione allarme via SMS
            IO.get(i).ComDisatt = replacedString(bufferDati, posizione, Costanti.MsgSmsDSize);
            IO.get(i).ComDisatt = IO.get(i).ComDisatt.trim();

            posizione += Costanti.MsgSmsDSize;

            // Messaggio SMS codici utente RADIO associato al comando di attivazione
            IO.get(i).SmsCodAtt = replacedString(bufferDati, posizione, Costanti.MsgSmsCSize);
            IO.get(i).SmsCodAtt = IO.get(i).SmsCodAtt.trim();

            posizione += Costanti.MsgSmsCSize;

            // Messaggio SMS codici utente RADIO associato al comando di disattivazione
            IO.get(i).SmsCodDisatt = replacedString(bufferDati, posizione, Costanti.MsgSmsCSize);
            IO.get(i).SmsCodDisatt = IO.get(i).SmsCodDisatt.trim();

            posizione += Costanti.MsgSmsCSize;
        }

		// Codice di uso per l'installatore
		codInst = replacedString(bufferDati, posizione, 6);
		codInst = codInst.trim();

		posizione += 6;
		
		// Codice master
		codMaster = replacedString(bufferDati, posizione, 6);
		codMaster = codMaster.trim();

		posizione += 6;


        // Codici utente
        for (int i = 0; i < codici.length; i++) {

            codici[i].name = replacedString(bufferDati, posizione, Costanti.LblCodeSize);
            codici[i].name = codici[i].name.trim();

            byte cmd = bufferDati[posizione + Costanti.LblCodeSize];
            // Bits 0-5 map to the six output flags and bit 6 to the temporary flag.
            codici[i].telecom1 = (cmd & 0x01) != 0;
            codici[i].telecom2 = (cmd & 0x02) != 0;
            codici[i].telecom3 = (cmd & 0x04) != 0;
            codici[i].telecom4 = (cmd & 0x08) != 0;
            codici[i].telecom5 = (cmd & 0x10) != 0;
            codici[i].telecom6 = (cmd & 0x20) != 0;
            codici[i].temporaneo = (cmd & 0x40) != 0;

            codici[i].code = replacedString(bufferDati, posizione + Costanti.LblCodeSize + 1, 6);
            codici[i].code = codici[i].code.trim();

            // Steps over the label, the command byte and the 6-char code.
            posizione += (Costanti.LblCodeSize + 1 + 6);
        }

        // Opzioni

        byte[] nibb = new byte[2];
		
		nibb[0] = bufferDati[posizione];
		nibb[1] = bufferDati[(posizione + 1)];
		
		// Low nibble of the first byte, high nibble of the same byte, then the low nibble of the
		// second byte.
		Opzioni.NumChiam = nibb[0] & 0x0F;
		Opzioni.RipMess = (nibb[0] >> 4) & 0x0F;
		Opzioni.NumSms = nibb[1] & 0x0F;
		
		posizione = (posizione + 2);
		Opzioni.RitChiam = (int)bufferDati[posizione] & 0xFF;		//trasformo int con segno in senza segno

		posizione = (posizione + 1);
		byte b = bufferDati[posizione];
		
		// Mirrors serialize: bit 0, bit 1, then two three-bit fields at bits 2 and 5.
		Opzioni.NumCifreCod = b & 0x01;
		Opzioni.BlkIngre4 = (b & 0x02) != 0;
		Opzioni.TastAntirap = (b >> 2) & 0x07;
		Opzioni.TastSoccMed = (b >> 5) & 0x07;
		
		posizione = (posizione + 1);
		Opzioni.Lingua = (int)bufferDati[posizione] & 0xFF;
		
		posizione = (posizione + 1);
		ParamLinee.RitGsm = (int)bufferDati[posizione] & 0xFF;
		
		posizione = (posizione + 1);
		
		b = bufferDati[posizione];
		
		ParamLinee.BuzzerON = (b & 0x01) != 0;
		ParamLinee.AbCredRes = (b & 0x02) != 0;
		// The shift sign-extends, and the 0x3F mask keeps six bits; 0xFD gives buzzer on, credit
		// check off and value 63.
		ParamLinee.ValCredRes = (b >> 2) & 0x3F;
		
		posizione += 1;
		
		ParamLinee.nMultiCtrl = replacedString(bufferDati, posizione, Costanti.NumTelSize);
		ParamLinee.nMultiCtrl = ParamLinee.nMultiCtrl.trim();
		
		posizione += Costanti.NumTelSize;
		
		ParamLinee.prefInt = replacedString(bufferDati, posizione, 3);
		ParamLinee.prefInt = ParamLinee.prefInt.trim();
		
		posizione = (posizione + 3);
		
		int scadSimDay = (int)bufferDati[posizione] & 0xFF;
		int scadSimMonth = (int)bufferDati[posizione+1] & 0xFF;
		int scadSimYear = (int)bufferDati[posizione+2] & 0xFF;
		int scadSimHour = (int)bufferDati[posizione+3] & 0xFF;
		int scadSimMinute = (int)bufferDati[posizione+4] & 0xFF;
		
		// The year byte is an offset from 2000.
		scadSimYear = scadSimYear + 2000;
		
		// A month byte of 0xFF means no expiry date.
		if (scadSimYear != 255 && scadSimMonth != 255)
		{
			// Stored months are 1-based while Calendar's are 0-based. Day 15, month 3, year byte
			// 25, 08:30 gives 15 March 2025 08:30 in local time.
			ScadSim = new GregorianCalendar(scadSimYear, (scadSimMonth-1), scadSimDay, scadSimHour, scadSimMinute).getTime();
		}
		else ScadSim = null;
		
		posizione = (posizione + 5);

		this.ScadSimAuto = (int)bufferDati[posizione] & 0xFF;
		posizione = (posizione + 1);

		int oraSmsHour = (int)bufferDati[posizione] & 0xFF;
		int oraSmsMinuted = (int)bufferDati[posizione+1] & 0xFF;
		
		if (oraSmsHour != 255 && oraSmsMinuted != 255){
			// Only the hour and minute of the resulting Date matter, and serialize reads back just
			// those. Either byte at 255 gives null.
			OraSmsTest = new GregorianCalendar(-1, -1, -1, oraSmsHour, oraSmsMinuted).getTime();
		}
		else OraSmsTest = null;
		
		posizione = (posizione + 2);
		
		// Only the first byte of each four-byte field is tested; any non-zero value reads as true.
		int oraLeg = (int)bufferDati[posizione] & 0xFF;
		OraLegale = (oraLeg != 0);
		
		posizione += 4;
		
		int oraSol = (int)bufferDati[posizione] & 0xFF;
		OraSolare = (oraSol != 0);
		
		posizione += 4;
		
		bProgUtente[0] = bufferDati[posizione];
		bProgUtente[1] = bufferDati[(posizione + 1)];
		
		posizione += 2;
		
		// SMS
		
		for (int i=0; i<Costanti.IngressiN; i++){
			// Each message is MsgSmsSize bytes, trimmed after padding is turned into spaces.
			SMS[i] = replacedString(bufferDati, posizione, Costanti.MsgSmsSize);
			SMS[i] = SMS[i].trim();
			
			posizione += Costanti.MsgSmsSize;
		}
		
		// Programmazione oraria
		for (int i=0; i<ProgOrario.length; i++){
			
			ProgOrario[i].Label = replacedString(bufferDati, posizione, Costanti.LblProgSize);
			ProgOrario[i].Label = ProgOrario[i].Label.trim();
			
			// Bits 0-6 are the days of the week, and bit 7 is the enable flag.
			int gg = (int)bufferDati[posizione + Costanti.LblProgSize] & 0xFF;
			
			ProgOrario[i].GiorniSett[0] = (gg & 0x01) != 0;
			ProgOrario[i].GiorniSett[1] = (gg>>1 & 0x01) != 0;
			ProgOrario[i].GiorniSett[2] = (gg>>2 & 0x01) != 0;
			ProgOrario[i].GiorniSett[3] = (gg>>3 & 0x01) != 0;
			ProgOrario[i].GiorniSett[4] = (gg>>4 & 0x01) != 0;
			ProgOrario[i].GiorniSett[5] = (gg>>5 & 0x01) != 0;
			ProgOrario[i].GiorniSett[6] = (gg>>6 & 0x01) != 0;
			
			ProgOrario[i].ProgOn = (gg>>7 & 0x01) != 0;
			
			posizione += (Costanti.LblProgSize + 1);
			
			for (int j=0; j<Costanti.MAX_PROGRAMMI ;j++){
				
				int oraHour = (int)bufferDati[posizione] & 0xFF;
				int oraMinuted = (int)bufferDati[posizione+1] & 0xFF;
				
				// When either byte is 255, OraProg keeps whatever value it already had.
				if (oraHour != 255 && oraMinuted != 255)
				{
					ProgOrario[i].Programma[j].OraProg = new GregorianCalendar(-1, -1, -1, oraHour, oraMinuted ).getTime();
				}

                ProgOrario[i].Programma[j].Attivita = (int)bufferDati[posizione+2] & 0xFF;

                // Stored as output minus one, so 2 becomes output 3. The step applies to every
                // activity.
                ProgOrario[i].Programma[j].paramCommand = (int)bufferDati[posizione+3] & 0xFF;
                ProgOrario[i].Programma[j].paramCommand +=1;
				
				// Steps over the time, activity and parameter bytes to the code mask.
				posizione = posizione + (2 + 2);
				
				// Code k is read from bit k%8, moving to the next byte at k = 8, 16 and so on;
				// code 9 is bit 1 of the second byte.
				int cp = 0;
				for (int k=0; k<Costanti.MAX_COD_UTENTE; k++){
					
					if (k != 0 && (k%8)==0){
						
						posizione = posizione + 1; // 8 codici per byte
						cp = 0;
					}
					
					ProgOrario[i].Programma[j].paramCode[k] = (((bufferDati[posizione] >> cp) & 0x01) != 0);
					cp += 1;
				}
				
				// Steps past the last mask byte the loop used.
				posizione += 1;
			}
			
			// Holidays 0-7 come from the first byte, and from index 8 onward from the next byte,
			// starting again at bit 0.
			int cp = 0;
			for (int j=0; j<ProgOrario[i].Festivi.length; j++){
				
				if(j==8){
					
					cp = 0;
					posizione = (posizione + 1);
				}
				
				ProgOrario[i].Festivi[j] = (((bufferDati[posizione] >> cp) & 0x01) != 0);
				cp += 1;
			}
			
			// Steps past the second holiday byte.
			posizione = posizione + 1;
		}
		
		// Programmazione festiva
		
		for (int i=0; i<Festivita.length; i++){
			
			Festivita[i].Label = replacedString(bufferDati, posizione, Costanti.LblProgSize);
			Festivita[i].Label = Festivita[i].Label.trim();
			
			int dayInizioFestivi = (int)bufferDati[posizione + Costanti.LblProgSize] & 0xFF;
			int monthInizioFestivi = (int)bufferDati[posizione + Costanti.LblProgSize + 1] & 0xFF;

			// No year is stored, so both dates are rebuilt in the current year; a stored 24/12
			// becomes 24 December of this year.
			int yearFest = Calendar.getInstance().get(Calendar.YEAR);
			
			if (dayInizioFestivi != 255 && monthInizioFestivi != 255)
			{
				monthInizioFestivi = monthInizioFestivi-1;
				Festivita[i].DataInizio = new GregorianCalendar(yearFest, monthInizioFestivi, dayInizioFestivi).getTime();
			}
			else Festivita[i].DataInizio = null;
			
			int dayFineFestivi = (int)bufferDati[posizione + Costanti.LblProgSize + 2] & 0xFF;
			int monthFineFestivi = (int)bufferDati[posizione + Costanti.LblProgSize + 3] & 0xFF;
			
			if (dayFineFestivi != 255 && monthFineFestivi != 255)
			{
				monthFineFestivi = monthFineFestivi-1;
				Festivita[i].DataFine = new GregorianCalendar(yearFest, monthFineFestivi, dayFineFestivi).getTime();
			}
			else Festivita[i].DataFine = null;
			
			// Steps over the label and the four date bytes.
			posizione = (posizione + (Costanti.LblProgSize + 2 + 2));
		}
		
		// Trasmissione IP
		
		// APN
		ProgTrasmIP.APN = replacedString(bufferDati, posizione, Costanti.IPAddrSize);
		ProgTrasmIP.APN = ProgTrasmIP.APN.trim();
		
		// The cloud port follows, low byte first, so bytes 0x55 0x0B give 11*256 + 85 = 2901.
		posizione += Costanti.IPAddrSize;
		
		// iPEndPoint Cloud

		// [1] Porta
		ProgTrasmIP.CloudEndPoint[0].Porta = ((int)bufferDati[posizione+1] & 0xFF) * 256 + ((int)bufferDati[posizione] & 0xFF);

		// [1] Indirizzo ip
		posizione += 2;
		ProgTrasmIP.CloudEndPoint[0].IndirizzoIP = replacedString(bufferDati, posizione, Costanti.IPAddrSize);
		ProgTrasmIP.CloudEndPoint[0].IndirizzoIP = ProgTrasmIP.CloudEndPoint[0].IndirizzoIP.trim();

		// [2] Non utilizzato, viene saltato
		posizione = (posizione + Costanti.IPAddrSize + (Costanti.IPAddrSize + 2));
		
		ProgTrasmIP.CloudConn = (int)bufferDati[posizione] & 0xFF;

		posizione = (posizione + 1);
		
		int iPwdCloud = posizione;
		// The two passwords take LEN_PWD_CLOUD bytes each, as serialize writes them.
		ProgTrasmIP.PwdCloud = replacedString(bufferDati, iPwdCloud, Costanti.LEN_PWD_CLOUD);
		ProgTrasmIP.PwdCloud = ProgTrasmIP.PwdCloud.trim();
		
		ProgTrasmIP.PwdTecCloud = replacedString(bufferDati, iPwdCloud + Costanti.LEN_PWD_CLOUD, Costanti.LEN_PWD_CLOUD);
		ProgTrasmIP.PwdTecCloud = ProgTrasmIP.PwdTecCloud.trim();
		
		posizione = (posizione + (Costanti.LEN_PWD_CLOUD * 2));
		
		ProgTrasmIP.RitardoFonia = (int)bufferDati[posizione] & 0xFF;
		posizione += 1;

		// Only bit 0 is kept, giving 0 or 1.
		ProgTrasmIP.DisconnettiCloud = bufferDati[posizione] & 0x01;
		ProgTrasmIP.CloudRitardoTimeout = (int)bufferDati[posizione+1] & 0xFF;
		
		// Steps over the disconnect and timeout bytes.
		posizione += 2;

		// iPEndPoint ausiliari
		// [1]
		ProgTrasmIP.IPEndPointDummy[0].Porta = (int)bufferDati[posizione+1] & 0xFF;
		ProgTrasmIP.IPEndPointDummy[0].Porta = (ProgTrasmIP.IPEndPointDummy[0].Porta * 256) + ((int)bufferDati[posizione] & 0xFF);

		ProgTrasmIP.IPEndPointDummy[0].IndirizzoIP = replacedString(bufferDati, posizione + 2, Costanti.IPAddrSize);
		ProgTrasmIP.IPEndPointDummy[0].IndirizzoIP = ProgTrasmIP.IPEndPointDummy[0].IndirizzoIP.trim();

		posizione += (Costanti.IPAddrSize + 2);

		// [2]
		ProgTrasmIP.IPEndPointDummy[1].Porta = (int)bufferDati[posizione+1] & 0xFF;
		ProgTrasmIP.IPEndPointDummy[1].Porta = (ProgTrasmIP.IPEndPointDummy[1].Porta * 256) + ((int)bufferDati[posizione] & 0xFF);

		posizione = (posizione + 2);

		ProgTrasmIP.IPEndPointDummy[1].IndirizzoIP = replacedString(bufferDati, posizione, Costanti.IPAddrSize);
		ProgTrasmIP.IPEndPointDummy[1].IndirizzoIP = ProgTrasmIP.IPEndPointDummy[1].IndirizzoIP.trim();
		
		posizione = (posizione + Costanti.IPAddrSize);
		
		// Trasmissione digitale

		// Codice periferica
		String codice = "";
		
		for (int i=0; i<3; i++){
			// Each nibble is appended as an uppercase hex digit, as serialize packs them.
			codice += Character.toUpperCase(Character.forDigit((bufferDati[posizione+i] >> 4) & 0x0F, 16));
			codice += Character.toUpperCase(Character.forDigit(bufferDati[posizione+i] & 0x0F, 16));
		}
		TrasmDigit.CodicePeriferica = codice;
		
		posizione = (posizione + 3);
		
		// Tentativi chiamate dati
		TrasmDigit.TentativiChiamateDati = bufferDati[posizione] & 0x0F;

		// Formato digitale
		TrasmDigit.FormatoDati = (bufferDati[posizione] >> 4) & 0x0F;
		// The byte just read has the call retries in its low nibble and the data format in its
		// high nibble.
		posizione = (posizione + 1);
		

		// Timestamp su IP & proprietario
		TrasmDigit.TimeStamp = (((bufferDati[posizione] >> 2) & 0x01) != 0);
		// Bit 2 is the timestamp flag and bit 3 becomes SiaIP as 0 or 1.
		TrasmDigit.SiaIP  = (bufferDati[posizione] >> 3) & 0x01;

		posizione = (posizione + 1);
		
		// Intervallo tra test periodici
		TrasmDigit.IntervalloTestPeriodico = (int)bufferDati[posizione] & 0xFF;
		// The stored byte counts steps of 5, so 3 becomes 15.
		TrasmDigit.IntervalloTestPeriodico = TrasmDigit.IntervalloTestPeriodico * 5;
		posizione = (posizione + 1);

		// Skips four number-sized fields that are not decoded.
		posizione = (posizione + Costanti.MAX_DIM_NUMERO * 4);

		// Numeri telefonici per interrogazione remota
		for (int i=0; i<Costanti.MAX_NUMERI_INTERROGAZIONE_REM; i++){
			
			// Each remote-query number is a NumTelSize text field.
			TrasmDigit.NumTelIntRm[i] = replacedString(bufferDati, posizione, Costanti.NumTelSize);
			TrasmDigit.NumTelIntRm[i] = TrasmDigit.NumTelIntRm[i].trim();
			
			posizione = (posizione + Costanti.NumTelSize);
		}
		
		// Numeri telefonici per teleallarme
		TrasmDigit.NumTelTeleg = replacedString(bufferDati, posizione, Costanti.NumTelSize);
		TrasmDigit.NumTelTeleg = TrasmDigit.NumTelTeleg.trim();
		
		posizione = (posizione + Costanti.NumTelSize);
		
		// Codici allarme
		
		// Allarme da ingressi
		for (int i=0; i<Costanti.IngressiN; i++){
			// Input i comes from bit i of the first mask byte, and the area flags from the next
			// byte.
			TrasmDigit.CodiciAllarme.AllarmeIngresso[i] = (((bufferDati[posizione] >> i) & 0x01) != 0);
		}
		
		// Allarme inserimento di area
		for (int i=0; i<Costanti.IngressiN; i++){
			TrasmDigit.CodiciAllarme.insArea[i] = (((bufferDati[posizione+1] >> i) & 0x01) != 0);
		}
		
		// The flag byte holds bits 0 to 4 in the order set here.
		TrasmDigit.CodiciAllarme.insTot = (((bufferDati[ posizione + 2 ]) & 0x01) != 0);
		TrasmDigit.CodiciAllarme.BatteriaScarica = (((bufferDati[ posizione + 2 ] >> 1) & 0x01) != 0);
		TrasmDigit.CodiciAllarme.Rapina = (((bufferDati[ posizione + 2 ] >> 2) & 0x01) != 0);
		TrasmDigit.CodiciAllarme.Coercizione = (((bufferDati[ posizione + 2 ] >> 3) & 0x01) != 0);
		TrasmDigit.CodiciAllarme.TestPeriodico = (((bufferDati[ posizione + 2 ] >> 4) & 0x01) != 0);
		// Steps over the two masks, the flag byte and one further byte, to the restore codes.
		posizione = (posizione + 4);
		
		// Codici ripristino
		
		// Allarme da ingressi ripristino
		for (int i=0; i<Costanti.IngressiN; i++){
			TrasmDigit.CodiciRipristino.AllarmeIngresso[i] = (((bufferDati[ posizione ] >> i) & 0x01) != 0);
		}
		
		// Allarme inserimento di area
		for (int i=0; i<Costanti.IngressiN; i++){
			TrasmDigit.CodiciRipristino.insArea[i] = (((bufferDati[posizione+1] >> i) & 0x01) != 0);
		}
		
		TrasmDigit.CodiciRipristino.insTot = (((bufferDati[posizione + 2]) & 0x01) != 0);
		TrasmDigit.CodiciRipristino.BatteriaScarica = (((bufferDati[posizione + 2] >> 1) & 0x01) != 0);
		TrasmDigit.CodiciRipristino.Rapina = (((bufferDati[posizione + 2] >> 2) & 0x01) != 0);
		TrasmDigit.CodiciRipristino.Coercizione = (((bufferDati[posizione + 2] >> 3) & 0x01) != 0);
		TrasmDigit.CodiciRipristino.TestPeriodico = (((bufferDati[posizione + 2] >> 4) & 0x01) != 0);
		// The restore block uses three bytes, and the 100 TrDigCode bytes follow directly.
		posizione = (posizione + 3);

		// Copies the next 100 bytes as-is. It throws if bufferDati ends sooner.
		System.arraycopy(bufferDati, posizione, TrDigCode, 0, 100);
	}
	
}
