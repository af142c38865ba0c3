package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.TextField;

import mim.MIMMidlet;

public class RegisterForm extends BaseForm implements ActionListener, Runnable
{

    private TextEditor      userField;
    private TextEditor      passwordField;
    private TextEditor      emailField;
    private InfoAlert       alert;
    private CommandItem     registerCommand = new CommandItem("Đăng ký", CommandItem.OK, 1);
    private int             resultCode = 0;

    public RegisterForm()
    {
        super("Đăng ký");
        userField = new TextEditor("", null, 40, TextField.ANY);
        passwordField = new TextEditor("", null, 40, TextField.PASSWORD);
        emailField = new TextEditor("", null, 40, TextField.EMAILADDR);
        alert = new InfoAlert(null, StyleRegistry.notificationAlert);
        alert.setCommandListener(this);
        addLabel("Chatnet ID*:", StyleRegistry.registerLabel);
        addItem(userField, StyleRegistry.registerTextInput);
        addLabel("Tên đăng nhập chỉ gồm các ký tự a-z, 0-9, các dấu \".\", \"_\"", StyleRegistry.settingLabelSignup);
        addLabel("Password*:", StyleRegistry.registerLabel);
        addItem(passwordField, StyleRegistry.registerTextInput);
        addLabel("Mật khẩu phân biệt chữ HOA chữ thường", StyleRegistry.settingLabelSignup);
        addLabel("Email*:", StyleRegistry.registerLabel);
        addItem(emailField, StyleRegistry.registerTextInput);
        addLabel("Ví dụ: abc@gmail.com. Email có tác dụng khi bạn quên mật khẩu", StyleRegistry.settingLabelSignup);
        addCommand(registerCommand);
        addCommand(MainChatScreen.closeCommand);
        setCommandListener(this);
    }

    public void onCommand(CommandItem command, View screen)
    {
        if (command == MainChatScreen.closeCommand)
        {
            MIMMidlet.show(LoginScreen.getInstance());
            return;
        }

        if (command == registerCommand)
        {
            resultCode = validateInput();
            if (resultCode == 0)
                (new Thread(this)).start();
            else
                showResultMessage();
            return;
        }

        if(screen == alert)
        {
            switch(resultCode)
            {
                case 1: // fail format of username
                case 5: // username is used
                case 6: // fail user_signal
                    userField.setText("");
                    focusChild(userField);
                    break;

                case 2: // fail format of password
                case 7: // fail pass_signal
                    passwordField.setText("");
                    focusChild(passwordField);
                    break;

                case 3: // fail format of email
                case 8: // fail format of email server send fail
                case 9: // email is used
                    emailField.setText("");
                    focusChild(emailField);
                    break;

                case 4: // fail tokeni/appID server send fail
                    userField.setText("");
                    passwordField.setText("");
                    emailField.setText("");
                    focusChild(userField);
                    break;

                case 10:    // đăng ký thành công -> chuyển app đến trang chính
                {
                    LoginScreen loginScreen = LoginScreen.getInstance();
                    loginScreen.setUsername(userField.getText());
                    loginScreen.setPassword(passwordField.getText());
                    MIMMidlet.show(loginScreen);
                    break;
                }

                case 11:    // có lỗi xảy ra trong khi có kết nối đến server, hiển thị màn hình đăng ký để nhập lại
                    focusChild(userField);
                    break;
            }

            if (resultCode != 10)
                MIMMidlet.show(this);
        }
    }

    private void showResultMessage()
    {
    //1=Fail format of username, 2=Fail format of pass, 3=Fail format of email, 4=Fail tokeni/appID, 5=User is used
    //6=Fail user_signal, 7=Fail pass_signal, 8=Fail format of email, 9=Email is used
        switch (resultCode)
        {
            case 1: // fail format of username
            case 6: // fail user_signal
                alert.setText("Tên tài khoản không hợp lệ");
                break;

            case 2: // fail format of password
            case 7: // faild pass_signal
                alert.setText("Mật khẩu không hợp lệ");
                break;

            case 3: // fail format of email
            case 8: // fail format of email server send fail
                alert.setText("Email không hợp lệ");
                break;

            case 4: // fail tokeni/appID server send fail
            case 11:    // server sent no infomation -> có lỗi xảy ra trong khi có kết nối server, yêu cầu nhập lại
                alert.setText("Có lỗi trong quá trình đăng ký, mời bạn thử lại");
                break;
                
            case 5: // username is used
                alert.setText("Tài khoản đã có người đăng ký");
                break;

            case 9: // email is used
                alert.setText("Email đã có người đăng ký");
                break;

            case 10:    // Đăng ký thành công
                alert.setText("Đăng ký thành công. Chào mừng bạn đến với mạng xã hội chatnet.example");
                break;
        }

        MIMMidlet.show(alert);
    }

    public void run()
    {
        String user = userField.getText();
        String pass = passwordField.getText();
        String email = emailField.getText();
        Random random = new Random();
        int randSeq = random.nextInt();


        String token    = user + pass + Hashing.hash(pass) + Hashing.hash(user + pass + randSeq);
        token           = Hashing.hash(token);

        String appID  = token + randSeq;
        appID         = Hashing.hash(appID);

//GET /register.php?username=xxx&password=xxx&mail=xxx&rand=xxx&token=xxx&APIID=xxx HTTP/1.1

        String registerUrl = "http://chat.chatnet.example/register.php?username=" + StringUtils.urlEncode(user)
                              + "&password="    + StringUtils.urlEncode(pass)
                              + "&mail="        + StringUtils.urlEncode(email)
                              + "&rand="        + randSeq
                              + "&token="       + token
                              + "&APIID="       + appID;

        resultCode = registerRequest(registerUrl);

        showResultMessage();

    }


    private int validateInput()
    {
        String username = userField.getText();
        String password = passwordField.getText();
        String mail = emailField.getText();

        //validate username
        if(username.equals("") || username.indexOf(' ') != -1)
            return 1;

        //validate password
        if(password.equals("") || password.indexOf(' ') != -1)
            return 2;

        //validate mail
        if(mail.equals("") || mail.indexOf('@') == -1 || mail.indexOf(' ') != -1)
            return 3;

        return 0;
    }

    private int registerRequest(String url)
    {
    //1=Fail format of username, 2=Fail format of pass, 3=Fail format of email, 4=Fail tokeni/appID, 5=User is used
    //6=Fail user_signal, 7=Fail pass_signal, 8=Fail format of email (server), 9=Email is used
        int result = 11;
        HttpConnection httpConn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            httpConn = (HttpConnection) Connector.open(url);
            httpConn.setRequestMethod(HttpConnection.GET);
            inputStream = httpConn.openInputStream();

            if (httpConn.getResponseCode() == HttpConnection.HTTP_OK)
            {
                StringBuffer sb = new StringBuffer();
                int c;
                while ((c = inputStream.read()) != -1)
                    sb.append((char) c);

                String response = new String(sb);
                String status = response.substring(23, 27); //fail hoac successful
                String code = response.substring(42, 53).toLowerCase();  //FAIL_TOKENI

                if (status.toLowerCase().equals("fail"))     //fail
                {
                    if (code.equals("fail_tokeni") || code.equals("fail_appiid"))      //token hoac apiid
                        result = 4;    // = 4

                    else if (code.equals("user_repeat"))   //user is used
                        result = 5;     // = 5

                    else if (code.equals("user_specal") || code.equals("user_signal"))      //fail user_signal
                        result = 6;     // = 6

                    else if (code.equals("pass_specal") || code.equals("pass_signal"))      //fail pass_signal
                        result = 7;     // = 7

                    else if (code.equals("mail_format"))   //fail format of mail
                        result = 8;     // = 8

                    else if (code.equals("mail_repeat"))   //email is used
                        result = 9;     // = 9
                }
                else if (response.substring(23, 33).toLowerCase().equals("successful"))     //successful
                {
                    result = 10;
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (httpConn != null)
                    httpConn.close();
            }
            catch (IOException ioe)
            {
            }
        }

        return result;
    }

}
