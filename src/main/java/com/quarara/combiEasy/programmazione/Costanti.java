/*
 * Holds the limits, byte widths, bit-index layouts and memory offsets of the programming data as
 * public static int fields, with no methods. Many are plain literals. Others are derived from
 * earlier fields during class initialisation: the v1 block offsets chain from the 10-byte header
 * by adding each block's size, and the AN_ anomaly indices chain by adding each device count.
 * AddressSeg and LenSeg describe the data as a list of segments, currently one. The byte counts at
 * the end of the anomaly chain are computed from its last index.
 */
package com.quarara.combiEasy.programmazione;

public class Costanti
{
	/**
	 * Every field is a mutable public static int, set once during class initialisation in textual
	 * order. A derived field copies the values of its sources at that moment. Assigning a new
	 * value to a base limit at run time therefore leaves derived sizes and offsets such as
	 * MAX_MODBUS or AN_TamperZona unchanged.
	 */
	public static  int LEN_IP_ADDRESS = 78;
    public static  int LEN_PWD_CLOUD = 16;
    public static  int MAX_CLOUD_RITARDO_FONIA = 255;
    public static  int MAX_TIMEOUT_CLOUD = 30;
    public static  int MAX_TENSIONE_FUNZIONAMENTO = 250;
    public static  int POTENZA_MAX = 210;
    public static  int MAX_MODULI_RF = 4;
    /**
     * Has no initializer, so it holds 0 until some code assigns it; MAX_COD_MASTER below behaves
     * the same way.
     */
    public static  int MAX_SIRENE_RF;
    public static  int MAX_ATTIVATORI_RF = 32;
    public static  int ATTIVATORI_RF_MAX = 32;
    public static  int MAX_RADIOCOMANDI = 32;
    public static  int MAX_SENSORI_RF = 64;
    public static  int MAX_SENSORI_BUS = 32;
    public static  int MAX_SENSORI_BUS_BYTE = 4;
    public static  int LUNGHEZZA_CODICE_RF = 8;
    public static  int LUNGHEZZA_CODICE_CHIAVE = 8;
    public static  int MAX_CHIAVI = 64;
    public static  int MAX_COD_MASTER;
    public static  int MAX_COD_UTENTE = 32;
    public static  int MAX_LEN_SMS = 100;
    public static  int MAX_DIM_NUMERO = 16;
    public static  int MAX_NUMERI_TELEFONICI = 16;
    public static  int MAX_CENTRO_IP = 2;
    public static  int MAX_NUMERI_CENTRALE = 4; //max num tel x connessioni LAN/wan
    public static  int MAX_TASTIERE = 14;
    public static  int USCITE_BASE = 4;
    public static  int MAX_USCITE = 6;
    public static  int MAX_ZONE = 6;
    public static  int MAX_EVENTI = 6;
    public static  int MAX_SMS = 6;
    public static  int MAX_SMS_SPECIALI = 4;
    public static  int MAX_SIRENE = 8;
    public static  int MAX_PROGRAMMI = 4;
    public static  int MAX_INSERITORI = 16;
    public static  int MAX_PROG_ORARIO = 6;
    public static  int MAX_FESTIVI = 16;
    public static  int MAX_SCENARI = 16;
    public static  int MAX_AZIONI_SCENARIO = 16;
    public static  int MAX_ICO_SCENARIO = 31;
    public static  int MAX_AMBIENTI = 16;
    public static  int MAX_ALIMENTATORI = 8;
    public static  int MAX_ESP_INGRESSI = 30;
    public static  int MAX_ESP_USCITE = 8;
    public static  int MAX_USCITE_EFF = 38;
    public static  int MAX_RIPETIZIONI = 9;
    public static  int MAX_SCADENZA_SIM_AUTO = 12;
    public static  int MAX_SOGLIA_CREDITO = 9;
    public static  int MAX_RITARDO = 240;       //è il ritardo per la verifica di continuità e per l'ingresso prioritario
    public static  int MAX_RITARDO_ANOMGSM = 240;
    public static  int MAX_RITARDO_AZIONE = 240;
    public static  int MAX_RITARDO_CHIAMATA = 240;
    public static  int MAX_RITARDO_DISTACCO = 60;
    public static  int MAX_DURATA_USCITA = 255;
    public static  int MAX_DURATA_BUZZER = 20;
    public static  int MAX_DURATA_BLOCCO = 240;
    public static  int MAX_INTERVALLO_JAMMING = 240;
    public static  int MAX_ATTESA_RIPRISTINO = 60;
    public static  int MAX_DURATA_SIRENA = 9;
    public static  int MAX_DURATA_USCITA_RF = 240;
    public static  int MAX_DURATA_ATTIV_REM_SIR = 255;
    public static int MIN_INTERVALLO_JAMMING = 5;
    public static  int MAX_TEST_PERIODICO = 255;
    public static  int MAX_DURATA_TEST = 15;
    public static  int MAX_DURATA_MANUTENZIONE = 120;
    public static  int MAX_AVVISO_STRAORD = 30;
    public static  int MAX_ORE_STRAORD = 3;
    public static  int MAX_CHIAMATE = 9;
    public static  int MAX_INVII_SMS = 9;
    public static  int MAX_TENTATIVI = 9;
    public static  int MAX_TENTATIVI_CODICE = 99;
    public static  int MAX_NUMERI_INTERROGAZIONE_REM = 3;
    public static  int SIRENE_RF_MAX = 4;
    
    public static  int ALIM_BYTE = 1;
    public static  int ALIM_MAX_BYTE = 1;
    public static  int MOD_RF_BYTE = 1;
    public static  int MOD_RF_MAX_BYTE = 1;
    public static  int CODICI_BYTE = 15;
    public static  int CODICI_MASTER_BYTE = 1;
    public static  int ESP_INGR_BYTE = 4;
    public static  int ESP_INGR_MAX_BYTE = 4;
    public static  int ESP_OUT_BYTE = 1;
    public static  int ESP_OUT_MAX_BYTE = 1;
    public static  int AREE_BYTE = 4;
    public static  int AREE_MAX_BYTE = 4;
    public static  int INS_BYTE = 2;
    public static  int INS_MAX_BYTE = 2;
    public static  int GRUPPI_AND_BYTE = 8;
    public static  int SCENARI_BYTE = 2;
    public static  int TASTIERE_MAX = 14;
    public static  int TASTIERE_BYTE = 2;
    public static  int TASTIERE_MAX_BYTE = 2;
    public static  int NUM_TEL_BYTE = 4;
    public static  int MAX_DIM_LABEL_ING = 12;
    public static  int MAX_DIM_LABEL = 16;
    public static  int MAX_DIM_LABEL_PRGOR = 10;
    public static  int MAX_DIM_SMS_USC = 6;
    public static  int MAX_DIM_LABEL_USC = 14;
    public static  int MAX_DIM_LABEL_CODICI = 10;
    public static  int ZONE_BYTE = 1;
    public static  int USCITE_BYTE =1;
    public static  int FESTIVI_BYTE = 2;
    public static  int SIRENE_BYTE = 1;
    public static  int SIRENE_MAX_BYTE = 1;
    public static  int ATTIVATORI_BYTE = 4;
    public static  int PROG_ORARIO_BYTE = 2;
    public static  int EVENTI_FONIA_BYTE = 1;
    public static  int EVENTI_SMS_BYTE = 1;
    public static  int SMS_SPECIALI_BYTE = 1;
    public static  int PARAM_PROG_BYTE = 16;
    public static  int SETTORI_BYTE = 1;
    public static  int CODICE_RF_BYTE = 4;
    
    
    /**
     * Sums the seven per-family byte widths: 2+4+1+1+1+1+2 = 12. MODBUS_BYTE below sums the
     * non-MAX variants and also comes to 12.
     */
    public static  int MODBUS_MAX_BYTE = TASTIERE_MAX_BYTE + ESP_INGR_MAX_BYTE + ALIM_MAX_BYTE + ESP_OUT_MAX_BYTE + MOD_RF_MAX_BYTE + SIRENE_MAX_BYTE + INS_MAX_BYTE;
    /**
     * Total device count over the seven families: 14+30+8+8+4+8+16 = 88; MODBUS_MAX repeats the
     * same sum as a separate field.
     */
    public static  int MAX_MODBUS = MAX_TASTIERE + MAX_ESP_INGRESSI + MAX_ESP_USCITE + MAX_ALIMENTATORI + MAX_MODULI_RF + MAX_SIRENE + MAX_INSERITORI;
    public static  int MODBUS_MAX = MAX_TASTIERE + MAX_ESP_INGRESSI + MAX_ESP_USCITE + MAX_ALIMENTATORI + MAX_MODULI_RF + MAX_SIRENE + MAX_INSERITORI;
    /**
     * Two entries per remote control: 32*2 = 64.
     */
    public static  int MAX_COMANDI_RF = MAX_RADIOCOMANDI*2;
    
    public static  int MODBUS_BYTE = TASTIERE_BYTE + ESP_INGR_BYTE + ALIM_BYTE + ESP_OUT_BYTE + MOD_RF_BYTE + SIRENE_BYTE + INS_BYTE;
    
    /**
     * With MAX_ESP_INGRESSI at 30 this is (30-3)*8+1 = 217. The next two lines give (15-3)*8+1 =
     * 97 and (30-11)*8+1 = 153, and all three move if the expander count changes.
     */
    public static  int ZONA_MIN_SENSORE_BUS = ((MAX_ESP_INGRESSI-3) * 8) + 1;     //zona dove iniziano i sensori su scbus
    public static  int ZONA_MIN_SENSORE_AUX_BUS = (((MAX_ESP_INGRESSI/2)-3) * 8) + 1; //zona dove iniziano i sensori su scbus aux
    public static  int ZONA_MIN_ATTUATORE_AUX = ((MAX_ESP_INGRESSI-11) * 8) + 1;     //zona dove iniziano gli attuatori su scbus aux
    
    //indirizzo def programmazione su v1
    public static  int PRGMODPROG_V1_ADDR = 522;    //0x20A
    public static  int PRGZONE_V1_ADDR = 534;       //0x216
    public static  int PRGALLSPEC_V1_ADDRESS = 11582;   //0x2D3E
    //intestazione programmazione
    public static int PRG_HEAD_SIZE = 10;               //10 byte di intestazione
    /**
     * The v1 offsets chain from here, each adding the byte size of the previous block to its
     * start, so resizing one constant shifts every later block. With current values the starts are
     * 10, 330, 672, 1228, 1272, 1872 and 2366.
     */
    public static int PRGCOMUNIC_V1_ADDR = PRG_HEAD_SIZE;   
    /**
     * Each phone-number record is 20 bytes, the same value as DatiNumeri.Dim.
     */
    public static int PRGUSCITE_V1_ADDR = PRGCOMUNIC_V1_ADDR + (Costanti.MAX_DIM_NUMERO+Costanti.EVENTI_FONIA_BYTE+Costanti.EVENTI_SMS_BYTE+Costanti.SMS_SPECIALI_BYTE+1)*Costanti.MAX_NUMERI_TELEFONICI; //(16+1+1+1+1)*16 = 320
    public static int PRGCODICI_V1_ADDR = PRGUSCITE_V1_ADDR + (Costanti.MAX_DIM_LABEL_ING + 1 + 1 + 3 + Costanti.MAX_DIM_LABEL_USC*2 + Costanti.MAX_DIM_SMS_USC*2) * MAX_USCITE; //(12+1+1+3+14*2+6*2)*6 = 342
    /**
     * 6+6+17*32 = 556 bytes after 672, giving 1228.
     */
    public static int PRGPARAMGEN_V1_ADDR = PRGCODICI_V1_ADDR + 6 + 6 + (MAX_DIM_LABEL_CODICI+1+6)*MAX_COD_UTENTE; //6+6+(10+1+6)*32
    /**
     * The fixed terms sum to 44 bytes, giving 1272.
     */
    public static int PRGMSGSMS_V1_ADDR = PRGPARAMGEN_V1_ADDR + 5 + 21 + 5 + 1 + 2 + 4 + 4 + 2;
    public static int PRGPROGOR_V1_ADDR =  PRGMSGSMS_V1_ADDR + Costanti.MAX_LEN_SMS*Costanti.MAX_SMS; //100*6
    /**
     * (10+1+32+2)*6 = 270 plus (10+4)*16 = 224, so 1872+494 = 2366.
     */
    public static int PRGTRASMIP_V1_ADDR =  PRGPROGOR_V1_ADDR + (Costanti.MAX_DIM_LABEL_PRGOR + 1 + 4*8 + 2)*Costanti.MAX_PROG_ORARIO + (10 + 4)*16;
	
	/**
	 * Fixed sizes that are not derived from other constants: 2366+434 = 2800 and 2800+142 = 2942.
	 */
	public static int PRGTRASMDIG_V1_ADDR =  PRGTRASMIP_V1_ADDR + 434;
	public static int PRGCODETRDIG_V1_ADDR = PRGTRASMDIG_V1_ADDR + 142;
	
	//DEFINE SOLO PER V1
	public static int PRGMODBUS_V1_ADDR =  23706;
	public static int PRGMODRF_V1_ADDR =   30604;
	public static int PRGSCENARI_V1_ADDR = 35064;
	public static int PRGAMBIENTI_V1_ADDR = 36732;
	public static int PRGCLIPSIR_V1_ADDR =  38268;
	/**
	 * Sixteen 4-byte entries after PRGCLIPSIR give 38268+64 = 38332. The next lines chain on to
	 * 38332+18 = 38350, 38354 and 38354+45 = 38399.
	 */
	public static int PRGJAMMER_V1_ADDR =   PRGCLIPSIR_V1_ADDR + 16*4;
	//DEFINE for exp. conf. on v1
	public static int PRGZONEEX_V1_ADDR = PRGJAMMER_V1_ADDR  + MAX_USCITE*3; 
	public static int PRGSIRENRF_V1_ADDR = PRGZONEEX_V1_ADDR  + 4;
	public static int PRGPARAMGENEX_V1_ADDR = PRGSIRENRF_V1_ADDR + 1 + (4+3+4)*4;
	// calcolato a partire dall'indirizzo di trasmissione IP
	public static int PRGMODBUS_EX_V1_ADDR = PRGTRASMIP_V1_ADDR + (2+2)*(LEN_IP_ADDRESS+2) + LEN_IP_ADDRESS + 1;
	public static int PRGSENSBUS_V1_ADDR = PRGMODBUS_EX_V1_ADDR  + 100;
	public static int PRGMODBUS_AUX_EX_V1_ADDR = PRGSENSBUS_V1_ADDR  + (4+4)*32;
	public static int PRGZONE_AUX_V1_ADDR = PRGMODBUS_AUX_EX_V1_ADDR  + MAX_COMANDI_RF*(4+1);
	
	/**
	 * A literal byte count, not computed from the offsets above; it is the only segment length in
	 * LenSeg.
	 */
	public static int DATI_PROG_TOTALE =  3042;
    
    //nuovo indice v2 x indirizzare la programmazione (dim array, numero di segmenti x scrivere tutti i dati)
    public static int [] AddressSeg = {0};
    public static int [] LenSeg = {DATI_PROG_TOTALE};		
    
    public static  int sMSG_EVENTO = 0x8000;  //messaggio evento fisso come startaddr+mag
    public static  int sMSG_COMANDO = 0x8000;  //messaggio comando 32kB dopo startaddr
    /**
     * 225280 is 55*4096, which agrees with the 4 kB alignment in the note.
     */
    public static int startAddr=225280;//0x037000, multiplo di 4 kB
	public static int startAddr3=0x3A2000;
	public static int sLanguage=0x459000;
	public static int startAddrMsgs=0x491000;
    
	
	public static int MAX_SEGMENTI_PROG = 1;
	
	public static int ZONE_MAX = 334;
	public static int AREE_MAX = 32;
	public static int USCITE_MAX = 144;
	public static int USCITE_ATT_MAX = 64;
	/**
	 * Bitmask sizes rounded up to whole bytes: (334+7)/8 = 42 and (144+7)/8 = 18.
	 */
	public static int ZONE_MAX_BYTE = (ZONE_MAX +7)/8;
	public static int USCITE_MAX_BYTE = (USCITE_MAX+7)/8;
	//inizializzo indici di anomalie e allarmi
	public static int AN_Tamper_Centrale = 0;
	public static int AN_AssRete_Centrale = AN_Tamper_Centrale+1;
	public static int AN_Fuse1Aux_Centrale = AN_AssRete_Centrale+1;
	public static int AN_Fuse2Siren_Centrale = AN_Fuse1Aux_Centrale+1;
	public static int AN_Fuse3Aux_Centrale = AN_Fuse2Siren_Centrale+1;
	public static int AN_Ass_LineaTelefon = AN_Fuse3Aux_Centrale+1;
	public static int AN_AnomGSM = AN_Ass_LineaTelefon+1;
	public static int AN_AnomBatt_Centrale = AN_AnomGSM+1;
	public static int AN_AnomBatt_Backup = AN_AnomBatt_Centrale+1;
	public static int AN_NoBatt_Centrale = AN_AnomBatt_Backup+1;
	public static int AN_NoBatt_Backup = AN_NoBatt_Centrale+1;
	public static int AN_OffBatt_Centrale = AN_NoBatt_Backup+1;
	public static int AN_OffBatt_Backup = AN_OffBatt_Centrale+1;
	public static int AN_Anom_EspVideo = AN_OffBatt_Backup+1;
	public static int AN_SchedaSIM_Scadut = AN_Anom_EspVideo+1;
	public static int AN_CredResiduo = AN_SchedaSIM_Scadut+1;
	public static int AN_OffBattAlim = AN_CredResiduo+1;
	/**
	 * Inserting or resizing a run shifts every later index, and the byte counts derived from
	 * AN_AllarmeZona change with it.
	 */
	public static int AN_AnomBattAlim = AN_OffBattAlim+MAX_ALIMENTATORI;
	public static int AN_FuseAuxAlim = AN_AnomBattAlim+MAX_ALIMENTATORI;
	public static int AN_FuseSirenAlim = AN_FuseAuxAlim+MAX_ALIMENTATORI;
	public static int AN_NoBattAlim = AN_FuseSirenAlim+MAX_ALIMENTATORI;
	public static int AN_AssReteAlim = AN_NoBattAlim+MAX_ALIMENTATORI;
	public static int AN_AnomBattSirBus = AN_AssReteAlim+MAX_ALIMENTATORI;
	public static int AN_AnomApSirBus = AN_AnomBattSirBus+MAX_SIRENE;
	public static int AN_NoBattSirBus = AN_AnomApSirBus+MAX_SIRENE;
	public static int AN_NoRicSirBus = AN_NoBattSirBus+MAX_SIRENE;
	public static int AN_AnomBattZona = AN_NoRicSirBus+MAX_SIRENE;
	public static int AN_NoTestRfZona = AN_AnomBattZona+MAX_SENSORI_RF;
	public static int AN_TamperTast = AN_NoTestRfZona+MAX_SENSORI_RF;
	public static int AN_TamperEspIngr = AN_TamperTast+MAX_TASTIERE;
	public static int AN_TamperEspUsc = AN_TamperEspIngr+MAX_ESP_INGRESSI;
	public static int AN_TamperAlim = AN_TamperEspUsc+MAX_ESP_USCITE;
	public static int AN_TamperRfModule = AN_TamperAlim+MAX_ALIMENTATORI;
	public static int AN_TamperSirBus = AN_TamperRfModule+MAX_MODULI_RF;
	public static int AN_TimeoutTast = AN_TamperSirBus+MAX_SIRENE;
	public static int AN_TimeoutEspIngr = AN_TimeoutTast+MAX_TASTIERE;
	public static int AN_TimeoutEspUsc = AN_TimeoutEspIngr+MAX_ESP_INGRESSI;
	public static int AN_TimeoutAlim = AN_TimeoutEspUsc+MAX_ESP_USCITE;
	public static int AN_TimeoutRfModule = AN_TimeoutAlim+MAX_ALIMENTATORI;
	public static int AN_TimeoutSirBus = AN_TimeoutRfModule+MAX_MODULI_RF;
	public static int AN_TimeoutInsBus = AN_TimeoutSirBus+MAX_SIRENE;
	public static int AN_AccecamentoRf = AN_TimeoutInsBus+MAX_INSERITORI;
	public static int AN_AccTimoZona = AN_AccecamentoRf+MAX_MODULI_RF;
	public static int AN_TamperZona = AN_AccTimoZona+MAX_ZONE;
	public static int AN_AllarmeZona = AN_TamperZona+MAX_ZONE;
	
	/**
	 * AN_AllarmeZona is 400, so anomalies use bits 0 to 399 and ANOMALIE_BYTE is 399/8+1 = 50. The
	 * alarm memory adds the MAX_ZONE zone-alarm run: 406 bits in 405/8+1 = 51 bytes. The (n-1)/8+1
	 * form rounds up for any n of at least 1.
	 */
	public static  int MAX_ANOMALIE = AN_AllarmeZona;
	public static  int ANOMALIE_BYTE = (MAX_ANOMALIE -1) / 8 + 1;
	public static  int MAX_MEM_ALLARMI = AN_AllarmeZona + MAX_ZONE;
	public static  int MEM_ALLARME_BYTE = (MAX_MEM_ALLARMI -1) / 8 + 1;

	/**
	 * Several of these sizes repeat limits declared above with equal values, such as NumTelSize 16
	 * as MAX_DIM_NUMERO and MsgSmsSize 100 as MAX_LEN_SMS. They are separate fields and do not
	 * track each other.
	 */
	public static int NumTelN = 16;
	public static int NumTelCB64N = 10;
	public static int NumTelSize = 16;
	public static int MsgSmsSize = 100;
	public static int MsgSmsDSize = 14;
	public static int MsgSmsCSize = 6;
	
	public static int LblIngrSize = 12;
	public static int LblCodeSize = 10;
	public static int LblProgSize = 10;
	public static int ProgrammaN = 6;       //numero totale prog orario
	public static int SerialCodSize = 11;
	public static int IngressiN = 6;        //numero di ingressi abilitati alla consegna SMS
	/**
	 * Unlike the sizes above, this one is derived, copying LEN_IP_ADDRESS (78) at class
	 * initialisation.
	 */
	public static int IPAddrSize = LEN_IP_ADDRESS;
}
